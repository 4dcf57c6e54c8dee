package com.obririx.cloud.model;

/**
 * One device instruction: its name, the hex command sent to the device, and the mode and
 * temperature it sets. id is null until the server has stored it.
 */
public class InstructMode {
    private Long id;
    private String executeName;
    private String executeInstruct;
    private String mode;
    private String temp;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getExecuteName() {
        return executeName;
    }

    public void setExecuteName(String executeName) {
        this.executeName = executeName;
    }

    public String getExecuteInstruct() {
        return executeInstruct;
    }

    public void setExecuteInstruct(String executeInstruct) {
        this.executeInstruct = executeInstruct;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }
}
