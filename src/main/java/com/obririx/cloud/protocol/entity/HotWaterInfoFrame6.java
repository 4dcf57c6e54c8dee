/*
 * Holds strInfo and public int fields with no behaviour; unset ones stay 0 and strInfo stays null.
 */
package com.obririx.cloud.protocol.entity;

public class HotWaterInfoFrame6 {
    public String strInfo;

    public int HotNowOpen;
    public int HotNowOver;
    public int HotNowGoing;

    public int LightHotOpen;
    public int LightHotGoing;
    public int DualGasWarnning;
    public int CH4State;
    public int CH4Value;
    public int Timer;
    public int OneButtonCall;
    /**
     * Start and end times are separate ints, and nothing here checks that a start comes before its
     * end.
     */
    public int MoningWashStartTime;
    public int LightWashStartTime;

    public int MoningWashEndTime;
    public int LightWashEndTime;
    public int OrederIcon13_16;
    public int OrederIcon17_20;
    public int OrederIcon21_24;
    public int OrderSelect;
}
