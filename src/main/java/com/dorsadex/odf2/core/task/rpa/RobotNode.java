/*
 * XML node named "robot", nested under the given flow node and carrying the given attributes.
 */
package com.dorsadex.odf2.core.task.rpa;

import java.util.Map;

import org.webharvest.definition.XmlNode;

class RobotNode extends XmlNode {

    RobotNode(RoboticsFlowNode roboticsNode, Map<String, String> attributes) {
        super("robot", roboticsNode);
        attributes.forEach(this::addAttribute);
    }

}
