/*
 * Bare data holder of strInfo and five public int fields, unchecked, defaulting to null and 0.
 */
package com.obririx.cloud.protocol.entity;

public class HotWaterInfoFrame2 {

    public String strInfo;
    public int TotalGas;
    public int CurrentFlow;
    public int CurrentGas;
    public int SurplusFlow;
    public int HTCount;
}
