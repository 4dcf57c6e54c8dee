/*
 * Holds one event record as plain fields and does no parsing of its own, so callers must decode
 * outputData themselves to reach the event's parameters.
 */
package com.obririx.cloud.model;

/**
 * One device event: {"time","identifier","name","outputData"}. outputData is the event's
 * parameters as a JSON string.
 */
public class AliEventData {
    /**
     * A primitive long, so an event without a time reads as 0 rather than null.
     */
    private long time;
    private String identifier;
    private String name;
    private String outputData;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOutputData() {
        return outputData;
    }

    public void setOutputData(String outputData) {
        this.outputData = outputData;
    }
}
