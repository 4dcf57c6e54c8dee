/*
 * Plain holder of a String and int fields with no behaviour of its own; whatever fills it writes
 * the fields directly, and readers access them directly.
 */
package com.obririx.cloud.protocol.entity;

public class HotWaterInfoFrame1 {

    public String strInfo;

    /**
     * Each int field starts at 0 and accepts any signed 32-bit value, since nothing here limits
     * its range.
     */
    public int ProtoclVersion;
    public int FlowInputTemp;
    public int RealHT;
    public int FlowCount;
    public int HTCapacity;
    public int TimeOutEnable;
    public int ParameterCount;
    public int OnLineUserCount;
    public int TargetFlowCount;
    public int TargetTemp;
    public int Mode;
    public int ValveState;
    public int ODMNumber;
     public int FlowSenser;
    public int FlowTotalCount;
    public int FlowOver;
}
