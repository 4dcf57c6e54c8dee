/*
 * Holds one set of values as public mutable fields, a String and the rest ints, with no methods,
 * constructor or checks. Unset fields read as 0 and strInfo as null, so a reader can't tell a
 * missing value from a real zero.
 */
package com.obririx.cloud.protocol.entity;

public class HotWaterInfoFrame0 {

    public String strInfo;
    public int Code;
    public int SN;
    public int ParameterState;
    public int Value;
    public int WaterTemp;
    public int FlowValue;
    public int HTState;
    public int ShowState;
    public int ShowValue;
    public int ErrorState;
    public int ErrorCode;
    public int PowerOn;
    public int FlowOn;
    public int FireOn;
    public int FanOn;
    public int PressureBoostMode;
    public int HealthOn;
    public int HTNumber;
}
