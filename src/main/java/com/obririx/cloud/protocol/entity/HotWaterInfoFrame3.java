/*
 * Public-field holder for one String and many int values with no methods, so any code holding a
 * reference can change any field at any time.
 */
package com.obririx.cloud.protocol.entity;

public class HotWaterInfoFrame3 {

    public String strInfo;
    
    public int TotalFlow;
    public int Timer;
    
    /**
     * The five state fields are plain ints; nothing here restricts them to particular codes.
     */
    public int FlowPressureState;
    public int FanPressureState;
    public int ValvePressureState;
    public int PowerPressureState;
    public int AirPressureState;
    
    public int CurrentValveParameter;
    public int AmbientTemp;
    public int AntifreezeNoworkTemp;
    public int WarnningTimeOut;
    public int AmbientSensorWarnning;
    public int SoundWarnningProtectAction;
    
    public int PH;
    public int PL;
}
