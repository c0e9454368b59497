/*
 * Top-level XML node named "robotics-flow", created with no parent and carrying the given
 * attributes.
 */
package com.dorsadex.odf2.core.task.rpa;

import java.util.Map;

import org.webharvest.definition.XmlNode;

class RoboticsFlowNode extends XmlNode {

    RoboticsFlowNode(Map<String, String> attributes) {
        super("robotics-flow", null);
        attributes.forEach(this::addAttribute);
    }

}
