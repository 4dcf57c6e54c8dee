/*
 * Holds strInfo and a larger set of public int fields with no logic of its own, so a read reflects
 * only the last direct write.
 */
package com.obririx.cloud.protocol.entity;

public class HotWaterInfoFrame4 {

    public String strInfo;

    /**
     * Blank lines group the fields for reading only; the class attaches no meaning or order to the
     * groups.
     */
    public int OrderState;
    public int OrderOver;
    public int HotOrder;
    public int FlowState;
    public int WiFiConnected;
    public int HotNowOver;
    public int ErrorState;
    public int HotNow;
    public int TimerHour;

    public int TimerMin;
    public int F2Temp;
    public int FanState;
    public int CO;
    public int Antifreeze;
    public int SUR;
    public int AntifreezeState;
    public int ECO;
    public int ValveState;

    /**
     * These ints default to 0 like the rest, with no link to the timer fields above.
     */
    public int OrderFlow;
    public int OrderTemp;
    public int OrderTimer;
    public int TimerState;
    public int OrderTempOffset;
    public int OrderStep;
}
