/*
 * Carries strInfo plus nine int fields numbered 0 to 8, all public and set directly, with no
 * validation.
 */
package com.obririx.cloud.protocol.entity;

public class HotWaterInfoFrame10 {

    public String strInfo;

    public int ID0;
    public int ID1;
    public int ID2;
    public int ID3;
    public int ID4;
    public int ID5;
    public int ID6;
    public int ID7;
    public int ID8;
}
