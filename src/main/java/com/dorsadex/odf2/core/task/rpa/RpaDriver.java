package com.dorsadex.odf2.core.task.rpa;

/**
 * Drivers that can be used for an RPA session
 */
public enum RpaDriver {
    /**
     * Each constant carries the text written to the robot's "driver" attribute.
     */
    UNIVERSAL("universal"),
    DESKTOP("desktop"),
    CHROME("chrome"),
    /**
     * These names differ from the constant names, so use getName(), not name().
     */
    IE("internet explorer"),
    EDGE("MicrosoftEdge"),
    FIREFOX("firefox");

    private final String name;

    RpaDriver(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
