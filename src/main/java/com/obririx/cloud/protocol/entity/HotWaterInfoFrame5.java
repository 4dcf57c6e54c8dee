/*
 * Plain container of public fields, strInfo and int values, with no constructor, getters or range
 * checks.
 */
package com.obririx.cloud.protocol.entity;

public class HotWaterInfoFrame5 {

    public String strInfo;

    public int HotNowOpen;
    public int FlowControl;
    public int FlowTimer;
    public int LearnMode;
    public int HotNowTimer;
    public int LearnTimerTotal;
    public int HotDelayTimer;
    public int FlowCOntrolStart;
    
    /**
     * Names such as OrederIcon1_4 are spelled as written, and callers must use them exactly so.
     */
    public int LearnOK;
    public int OrederIcon1_4;
    public int OrederIcon5_8;
    public int OrederIcon9_12;
    public int WiFiPowerOn;
    
    public int PressError;
    public int FlowCountChange;
    public int PressValue;
}
