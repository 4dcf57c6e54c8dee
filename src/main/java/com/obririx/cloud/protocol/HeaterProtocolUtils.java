/*
 * Builds outgoing 8-byte command frames as hex strings and unpacks incoming hex frames into
 * HotWaterInfoFrame objects. Each command is header 0xFA, a source byte, a command byte holding a
 * 5-bit command and a 3-bit deal type, four data bytes, and an XOR checksum over bytes 1 to 6.
 * getFrameFromString checks an incoming frame, returns its type from the high 5 bits of byte 2 and
 * stores the low 3 bits in DEVICE_PRIORITY; a getFrameNValueFromString method per type then reads
 * fixed offsets from byte 3 on. DEVICE_PRIORITY is shared state: getSetModeCmd puts whatever the
 * last parsed frame left there into its command byte.
 */
package com.obririx.cloud.protocol;

import android.util.Log;

import com.obririx.cloud.protocol.entity.HotWaterInfoFrame0;
import com.obririx.cloud.protocol.entity.HotWaterInfoFrame1;
import com.obririx.cloud.protocol.entity.HotWaterInfoFrame10;
import com.obririx.cloud.protocol.entity.HotWaterInfoFrame2;
import com.obririx.cloud.protocol.entity.HotWaterInfoFrame3;
import com.obririx.cloud.protocol.entity.HotWaterInfoFrame4;
import com.obririx.cloud.protocol.entity.HotWaterInfoFrame5;
import com.obririx.cloud.protocol.entity.HotWaterInfoFrame6;
import com.obririx.cloud.utils.HexUtil;
import com.obririx.cloud.utils.LogUtil;
import com.google.gson.Gson;

public class HeaterProtocolUtils {

    /**
     * Command codes fill the high 5 bits of byte 2 through getCmdByte, so they must fit in 0x00 to
     * 0x1F; 0x1E shifted left 3 gives 0xF0.
     */
    private static int CMD_POWERON = 0x01; //写指令
    private static int CMD_SET_MODE = 0x04; //写指令

    private static int CMD_INIT_FRAME = 0x1E;

    /**
     * A source of 0 puts no bits into byte 1 of a built command, and getFrameFromString demands 0
     * in the low 3 bits of byte 1 of incoming frames.
     */
    private static int SOURCE_DATA_WIFI = 0x00;

    /**
     * Written by getFrameFromString on each accepted frame and read by getSetModeCmd; it starts at
     * 0 and is public and non-final.
     */
    public static int DEVICE_PRIORITY = 0x00;

    /**
     * Used as the deal type of the power-on command byte: (0x01 << 3) | 0x07 = 0x0F.
     */
    private static int SOURCE_DATA_DEFAULT = 0x07;

    /**
     * Values for frame 0's ErrorCode, which is masked with 0xFF to 0..255 and so can equal 0xFF
     * below.
     */
    public static final int HotWaterErr_E0 = 0x00;
    public static final int HotWaterErr_E1 = 0x01;
    public static final int HotWaterErr_E2 = 0x02;
    public static final int HotWaterErr_E3 = 0x03;
    public static final int HotWaterErr_E4 = 0x04;
    public static final int HotWaterErr_E5 = 0x05;
    public static final int HotWaterErr_E6 = 0x06;
    public static final int HotWaterErr_E7 = 0x07;
    public static final int HotWaterErr_E8 = 0x08;
    public static final int HotWaterErr_E9 = 0x09;
    public static final int HotWaterErr_EP = 0x18;
    public static final int HotWaterErr_EL = 0x19;
    public static final int HotWaterErr_EN = 0x10;
    public static final int HotWaterErr_F3 = 0x11;
    public static final int HotWaterErr_F4 = 0x12;
    public static final int HotWaterErr_F5 = 0x13;
    public static final int HotWaterErr_F6 = 0x14;
    public static final int HotWaterErr_F7 = 0x15;
    public static final int HotWaterErr_F8 = 0x16;
    public static final int HotWaterErr_F9 = 0x17;
    public static final int HotWaterErr_20 = 0x20;

    public static final int HotWaterErr_FF = 0xFF;

    //定义热水器的模式
    public static int HotWaterMode_0 = 0x00;  //待机模式
    /**
     * The mode values are mutable statics in 0x00..0x10; frame 1's Mode is a signed byte, but in
     * this range the sign never matters.
     */
    public static int HotWaterMode_1 = 0x01;  //厨房模式
    public static int HotWaterMode_2 = 0x02;  //卫生间模式
    public static int HotWaterMode_3 = 0x03;  //省气模式
    public static int HotWaterMode_4 = 0x04;
    public static int HotWaterMode_5 = 0x05;
    public static int HotWaterMode_6 = 0x06;
    public static int HotWaterMode_7 = 0x07;
    public static int HotWaterMode_8 = 0x08;
    public static int HotWaterMode_9 = 0x09;
    public static int HotWaterMode_10 = 0x0A;
    public static int HotWaterMode_11 = 0x0B;
    public static int HotWaterMode_12 = 0x0C;
    public static int HotWaterMode_13 = 0x0D;
    public static int HotWaterMode_14 = 0x0E;    //出水模式
    public static int HotWaterMode_15 = 0x0F;
    public static int HotWaterMode_16 = 0x10;


    /**
     * On and off differ in the deal type and in bytes 3 and 4: on gives FA 00 0F 01 02 FF FF with
     * checksum 0x0F^0x01^0x02 = 0x0C, and off gives FA 00 08 00 00 FF FF with checksum 0x08,
     * because the two 0xFF bytes cancel in the XOR.
     */
    public static String getPowerOnOffCmd( boolean on) {

        // A new array starts zeroed and byte 7 is written last, but getXORCheckcode stops before
        // the last slot, so its contents do not matter.
        byte cmd[] = new byte[8];

        //帧头
        cmd[0] = (byte) 0xfa;

        //数据帧 手机发送给服务器
        //源地址
        //目的地址

        cmd[1] = getDataSourceByte(SOURCE_DATA_WIFI);

        if (on){
            // CMD_POWERON in the high 5 bits with deal type 7 gives 0x0F.
            cmd[2] = getCmdByte(CMD_POWERON, SOURCE_DATA_DEFAULT);
            cmd[3] = (byte) 0x01;
            cmd[4] = (byte) 0x02;
        } else {
            // The same command with deal type 0 gives 0x08.
            cmd[2] = getCmdByte(CMD_POWERON, SOURCE_DATA_WIFI);
            cmd[3] = (byte) 0x00;
            cmd[4] = (byte) 0x00;
        }

        //固定数据
        cmd[5] = (byte) 0xff;
        cmd[6] = (byte) 0xff;

        //异或校验 从cmd[1]开始异或 一直异或到叫校验位前面一位
        cmd[7] = getXORCheckcode(cmd);

        String strCmd = HexUtil.bytesToHexString(cmd);
        System.out.print(strCmd);
        return strCmd;
    }

    /**
     * Each int argument is cast to byte, keeping only its low 8 bits with no range check, so 300
     * (0x12C) goes out as 0x2C.
     */
    public static String getSetModeCmd(int HighWater, int LowWater, int Timer, int HotState){

        byte cmd[] = new byte[8];

        //帧头
        cmd[0] = (byte) 0xfa;

        //数据帧 手机发送给服务器
        //源地址
        //目的地址

        cmd[1] = getDataSourceByte(SOURCE_DATA_WIFI);

        // The low 3 bits come from DEVICE_PRIORITY as set by the latest getFrameFromString call:
        // after a frame whose byte 2 is 0x0B it is 3, giving (0x04 << 3) | 3 = 0x23. Before any
        // frame is parsed it is 0.
        cmd[2] = getCmdByte(CMD_SET_MODE, DEVICE_PRIORITY);
        cmd[3] = (byte) HighWater;
        cmd[4] = (byte) LowWater;
        cmd[5] = (byte) Timer;
        cmd[6] = (byte) HotState;

        cmd[7] = getXORCheckcode(cmd);

        String strCmd = HexUtil.bytesToHexString(cmd);
        System.out.print(strCmd);
        return strCmd;
    }

    /**
     * Command 0x1E with deal type 0 makes byte 2 0xF0, and bytes 3 to 6 are all 0xFF. The four
     * 0xFF bytes cancel, so the checksum is 0x00^0xF0 = 0xF0, giving FA 00 F0 FF FF FF FF F0.
     */
    public static String getInitFrameCmd() {

        byte cmd[] = new byte[8];

        //帧头
        cmd[0] = (byte) 0xfa;

        //数据帧 手机发送给服务器
        //源地址
        //目的地址

        cmd[1] = getDataSourceByte(SOURCE_DATA_WIFI);

        cmd[2] = getCmdByte(CMD_INIT_FRAME, SOURCE_DATA_WIFI);

        cmd[3] = (byte) 0xff;
        cmd[4] = (byte) 0xff;
        cmd[5] = (byte) 0xff;
        cmd[6] = (byte) 0xff;

        cmd[7] = getXORCheckcode(cmd);

        String strCmd = HexUtil.bytesToHexString(cmd);
        System.out.print(strCmd);

        LogUtil.w("+++++getInitFrameCmd++++++" + strCmd);
        return strCmd;
    }

    /**
     * Returns the frame type, 0..31, or -1 when the header is not 0xFA, when the low 3 bits of
     * byte 1 are not 0, or when any exception occurs, such as an array too short to have index 2.
     * DEVICE_PRIORITY changes only on success.
     */
    public static int getFrameFromString(String fFrame){

        try {
            byte[] btFrame = HexUtil.toBytes(fFrame);

            // Masking turns the signed byte into 0..255 so that it can equal 0xFA.
            if ((btFrame[0] & 0xff )!= 0xfa){
                LogUtil.sysout("-->Head error, not 0xFA");
                return -1;
            }
            if ((btFrame[0] & 0xff )== 0xfa){
                if ((btFrame[1] & 0x07) != SOURCE_DATA_WIFI){
                    LogUtil.sysout("-->Dest Device is not wifi!");
                    return -1;
                }
                // Byte 2 carries the deal type in its low 3 bits and the frame type in its high 5:
                // 0x0F splits into priority 0x0F & 0x07 = 7 and type (0x0F & 0xF8) >> 3 = 1.
                DEVICE_PRIORITY = (btFrame[2] & 0x07);
                LogUtil.w("-->Frame Value DEVICE_PRIORITY " + DEVICE_PRIORITY);

                int FrameType = (btFrame[2] & 0xF8)>>3;
                LogUtil.w("-->Frame Value " + FrameType);
                return FrameType;

            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return -1;
    }

    /***************************************************************************************
     * *
     * getFrame0ValueFromString
     * 函数名: getFrame0ValueFromString
     * 描述: 传递进来的是一个Frame0的数据帧, 以16进制字符串表示
     ***************************************************************************************/

    public static HotWaterInfoFrame0 getFrame0ValueFromString(String strInfo){
        //fa 00 09

        HotWaterInfoFrame0 frameValue = new HotWaterInfoFrame0();
        // Like every frame parser here, this reads fixed offsets with no check of header, type or
        // checksum. It needs at least 14 bytes, or btData[13] throws
        // ArrayIndexOutOfBoundsException out of the method.
        byte[] btData = HexUtil.toBytes(strInfo);

        frameValue.strInfo = strInfo;

        //3: state
        frameValue.PowerOn = (btData[3]& 0x01);
        Log.w("test123","frameValue.PowerOn " + frameValue.PowerOn);

        // Byte 3 packs flags into bit 0 PowerOn, bits 1 to 3 flow, fire and fan, bit 4 error, and
        // bits 5 to 7 a 3-bit HTState; 0x25 gives PowerOn 1, FireOn 1 and HTState 1.
        frameValue.FlowOn = (btData[3]& 0x02) >> 1;
        frameValue.FireOn = (btData[3]& 0x04) >> 2;
        frameValue.FanOn = (btData[3]& 0x08) >> 3;
        frameValue.ErrorState = (btData[3]& 0x10) >> 4;
        frameValue.HTState = (btData[3]& 0xE0) >> 5;

        //4:
        frameValue.ParameterState = (btData[4]& 0x07);
        // Byte 4 holds two 3-bit fields in bits 0 to 2 and 3 to 5, with single flags in bits 6 and
        // 7.
        frameValue.ShowState = (btData[4]& 0x38) >> 3;
        frameValue.ShowValue = (btData[4]& 0x40) >> 6;
        frameValue.HealthOn = (btData[4]& 0x80) >> 7;

        //5:
        frameValue.SN = btData[5];

        //6-7:
        frameValue.Code = (btData[6] & 0xFF) * 256 + (btData[7] & 0xFF);

        //8:
        frameValue.Value = btData[8];

        //9: 流速值
        frameValue.FlowValue = btData[9];

        //10: 故障代码
        frameValue.ErrorCode = (btData[10]& 0xFF);

        //11: 热水温度
        frameValue.WaterTemp = btData[11];

        // 12: 运行台数
        frameValue.HTNumber = btData[12];

        // 13: 加压泵模式
        frameValue.PressureBoostMode = (btData[13] & 0x03);

        // By this point unmasked fields such as SN, Value, FlowValue, WaterTemp and HTNumber hold
        // signed values from -128 to 127. Code was read as unsigned big-endian, so 0x01 0x2C gives
        // 300, and ErrorCode was masked to 0..255.
        LogUtil.sysout(new Gson().toJson(frameValue));
        return frameValue;
    }

    public static HotWaterInfoFrame1 getFrame1ValueFromString(String strInfo){
        //fa 00 19 0001 3 0000 7fff

        HotWaterInfoFrame1 frameValue = new HotWaterInfoFrame1();
        byte[] btData = HexUtil.toBytes(strInfo);

        frameValue.strInfo = strInfo;

        // Bytes 3 to 6 and 8 to 13 are copied as signed bytes, so a raw value of 0x80 or above
        // comes out negative.
        frameValue.ODMNumber = btData[3];
        frameValue.ProtoclVersion = btData[4];
        frameValue.HTCapacity = btData[5];

        frameValue.Mode = (int)btData[6];
        // Byte 7's low 3 bits give OnLineUserCount, 0..7, and each of bits 3 to 7 is a single
        // flag.
        frameValue.OnLineUserCount = (btData[7] & 0x07);
        frameValue.FlowOver = (btData[7] & 0x08) >> 3;
        frameValue.ValveState = (btData[7] & 0x10) >> 4;
        frameValue.FlowSenser = (btData[7] & 0x20) >> 5;
        frameValue.RealHT = (btData[7] & 0x40) >> 6;
        frameValue.TimeOutEnable = (btData[7] & 0x80) >> 7;

        frameValue.FlowCount = (int)btData[8];
        frameValue.FlowInputTemp = (int)btData[9];
        frameValue.TargetTemp = (int)btData[10];
        frameValue.TargetFlowCount = (int)btData[11];
        frameValue.FlowTotalCount = (int)btData[12];
        frameValue.ParameterCount = (int)btData[13];

        LogUtil.sysout(new Gson().toJson(frameValue));

        return frameValue;
    }

    public static HotWaterInfoFrame2 getFrame2ValueFromString(String strInfo){

        //fa 00 11 0f00 0000 00 00000000 0201 7fff

        HotWaterInfoFrame2 frameValue = new HotWaterInfoFrame2();
        byte[] btData = HexUtil.toBytes(strInfo);

        frameValue.strInfo = strInfo;

        //3: state
        frameValue.CurrentFlow = btData[3] *256 + (btData[4] & 0xFF);
        frameValue.CurrentGas = btData[5]*256 + (btData[6] & 0xFF);
        // Bytes 7 to 10 combine the same way into a 32-bit value; 00 00 01 00 gives 256, and the
        // sum fits in an int for every input.
        frameValue.TotalGas = btData[7]*256*256*256 + (btData[8] & 0xFF)*256*256 + (btData[9] & 0xFF)*256 + (btData[10] & 0xFF);
        frameValue.HTCount = btData[11];
        frameValue.SurplusFlow = btData[12]*256 + (btData[13] & 0xFF);

        LogUtil.sysout(new Gson().toJson(frameValue));
        return frameValue;
    }

    public static HotWaterInfoFrame3 getFrame3ValueFromString(String strInfo){

        //fa 00 25 4100 00 00 00000000 00 550000 7fff


        HotWaterInfoFrame3 frameValue = new HotWaterInfoFrame3();
        // Bytes 3 to 6 are taken as signed single values, and bytes 7 to 10 form TotalFlow
        // big-endian as in frame 2.
        byte[] btData = HexUtil.toBytes(strInfo);

        frameValue.strInfo = strInfo;

        //3: PH
        frameValue.PH =(int) btData[3] ;
        //4: PL
        frameValue.PL = (int)btData[4];
        //5:
        frameValue.CurrentValveParameter =(int) btData[5];
        //6:
        frameValue.Timer = btData[6];
        //7 - 10:
        frameValue.TotalFlow = btData[7] * 256 * 256 * 256 + (btData[8] & 0xFF) * 256*256 + (btData[9] & 0xFF) * 256 + (btData[10] & 0xFF);

        // Byte 11 holds three 2-bit states in bits 0 to 1, 2 to 3 and 4 to 5, then single flags in
        // bits 6 and 7; 0x86 gives FlowPressureState 2, AirPressureState 1 and ValvePressureState
        // 1.
        frameValue.FlowPressureState = btData[11] & 0x03;
        frameValue.AirPressureState = (btData[11] & 0x0C) >> 2;
        frameValue.PowerPressureState = (btData[11] & 0x30) >> 4;
        frameValue.FanPressureState = (btData[11] & 0x40) >> 6;
        frameValue.ValvePressureState = (btData[11] & 0x80) >> 7;
        frameValue.AntifreezeNoworkTemp = btData[12];
        frameValue.SoundWarnningProtectAction = btData[13] & 0x07;
        frameValue.WarnningTimeOut = (btData[13] & 0x08) >> 3;
        // AmbientTemp is a 3-bit field, 0..7, from bits 4 to 6, sharing byte 13 with the 3-bit
        // protect action and two flags.
        frameValue.AmbientTemp = (btData[13] & 0x70) >> 4;
        frameValue.AmbientSensorWarnning = (btData[13] & 0x80)>> 7;

        LogUtil.sysout(new Gson().toJson(frameValue));
        return frameValue;
    }

    public static HotWaterInfoFrame4 getFrame4ValueFromString(String strInfo){
        //fa 00 27 0000 1400 60 02 005b 015c

        HotWaterInfoFrame4 frameValue = new HotWaterInfoFrame4();
        byte[] btData = HexUtil.toBytes(strInfo);

        frameValue.strInfo = strInfo;

        //3: state
        frameValue.OrderTimer = btData[3];
        frameValue.OrderTempOffset = btData[4];
        frameValue.OrderFlow = btData[5];
        frameValue.OrderStep =btData[6];
        frameValue.OrderTemp =btData[7];

        // Byte 8 is eight 1-bit flags from FlowState at bit 0 to TimerState at bit 7; 0x60 sets
        // Antifreeze and FanState.
        frameValue.FlowState = btData[8] & 0x01;
        frameValue.ValveState = (btData[8] & 0x02)>> 1;
        frameValue.OrderState = (btData[8] & 0x04)>> 2;
        frameValue.ErrorState = (btData[8] & 0x08)>> 3;
        frameValue.OrderOver = (btData[8] & 0x10)>> 4;
        frameValue.Antifreeze = (btData[8] & 0x20)>> 5;
        frameValue.FanState = (btData[8] & 0x40)>> 6;
        frameValue.TimerState = (btData[8] & 0x80)>> 7;

        frameValue.CO = btData[9];

        // Byte 10's low 2 bits hold AntifreezeState, 0..3, and its six higher bits are single
        // flags.
        frameValue.AntifreezeState = btData[10] & 0x03;
        frameValue.HotNowOver = (btData[10] &0x04)>> 2;
        frameValue.HotNow = (btData[10] & 0x08)>> 3;

        frameValue.HotOrder = (btData[10] & 0x10)>> 4;
        frameValue.ECO = (btData[10] & 0x20)>> 5;
        frameValue.WiFiConnected = (btData[10] & 0x40)>> 6;
        frameValue.SUR = (btData[10] & 0x80)>> 7;
        // TimerHour, TimerMin and F2Temp are raw signed bytes.
        frameValue.TimerHour = btData[11];
        frameValue.TimerMin = btData[12];
        frameValue.F2Temp = btData[13];

        LogUtil.sysout(new Gson().toJson(frameValue));

        return frameValue;
    }

    public static HotWaterInfoFrame5 getFrame5ValueFromString(String strInfo){
        //fa 00 07 0000 00 00 00000000000000 0103 7fff

        HotWaterInfoFrame5 frameValue = new HotWaterInfoFrame5();
        byte[] btData = HexUtil.toBytes(strInfo);

        frameValue.strInfo = strInfo;

        //3: state
        frameValue.OrederIcon1_4 = btData[3];
        frameValue.OrederIcon5_8 = btData[4];
        frameValue.OrederIcon9_12 = btData[5];
        // Byte 6 holds a 7-bit PressValue, 0..127, with PressError in bit 7.
        frameValue.PressValue = btData[6] & 0x7f;
        frameValue.PressError = (btData[6] & 0x80)>> 7;

        frameValue.FlowControl = btData[7] & 0x01;
        frameValue.HotNowOpen = (btData[7] & 0x02)>> 1;
        frameValue.FlowCOntrolStart = (btData[7] &0x04)>> 2;
        frameValue.LearnMode = (btData[7] & 0x08)>> 3;
        frameValue.WiFiPowerOn = (btData[7] & 0x10)>> 4;
        frameValue.LearnOK = (btData[7] & 0x20)>> 5;
        // FlowCountChange is the 2-bit field in bits 6 and 7, 0..3.
        frameValue.FlowCountChange = (btData[7] & 0xC0)>> 6;
        frameValue.FlowTimer = btData[8];
        // These two timers are little-endian, unlike frame 2: with byte 9 = 0x2C and byte 10 =
        // 0x01, HotDelayTimer is 300, and the high byte still keeps its sign.
        frameValue.HotDelayTimer = btData[10] * 256 + (btData[9] & 0xFF);
        frameValue.LearnTimerTotal = btData[11];
        frameValue.HotNowTimer = btData[13] * 256 + (btData[12] & 0xFF);

        LogUtil.sysout(new Gson().toJson(frameValue));
        return frameValue;
    }

    public static HotWaterInfoFrame6 getFrame6ValueFromString(String strInfo){
        //fa 00 0c 0000 00 02 07 00 0102 7fff

        HotWaterInfoFrame6 frameValue = new HotWaterInfoFrame6();
        byte[] btData = HexUtil.toBytes(strInfo);

        frameValue.strInfo = strInfo;

        //3: state
        frameValue.OrederIcon13_16 = btData[3];
        frameValue.OrederIcon17_20 = btData[4];
        frameValue.OrederIcon21_24 = btData[5];
        frameValue.Timer =(int) btData[6];
        // Byte 7 carries seven flags in bits 0 to 6; bit 7 is not read.
        frameValue.HotNowOpen = btData[7] & 0x01;
        frameValue.HotNowOver = (btData[7] & 0x02) >> 1;
        frameValue.LightHotOpen = (btData[7] &0x04) >> 2;
        frameValue.HotNowGoing = (btData[7] & 0x08) >> 3;
        frameValue.LightHotGoing = (btData[7] &0x10)>> 4;
        frameValue.OneButtonCall = (btData[7] & 0x20)>> 5;
        frameValue.DualGasWarnning = (btData[7] & 0x40)>> 6;
        // CH4Value is the low 7 bits of byte 8, 0..127, and CH4State is its top bit.
        frameValue.CH4Value = btData[8] & 0x7F;
        frameValue.CH4State = (btData[8] & 0x80)>> 7;
        frameValue.OrderSelect = btData[9];
        frameValue.MoningWashStartTime = btData[10];

        frameValue.MoningWashEndTime = btData[11];
        frameValue.LightWashStartTime = btData[12];
        frameValue.LightWashEndTime = btData[13];

        LogUtil.sysout(new Gson().toJson(frameValue));
        return frameValue;
    }
    public static HotWaterInfoFrame10 getFrame10ValueFromString(String strInfo){

        //fa 0015 0f 142c160000 017d00 732c7fff
        HotWaterInfoFrame10 frameValue = new HotWaterInfoFrame10();
        // Copies bytes 3 to 11 unchanged into ID0 to ID8, so the input needs at least 12 bytes;
        // the values stay signed.
        byte[] btData = HexUtil.toBytes(strInfo);

        frameValue.strInfo = strInfo;
        frameValue.ID0 = btData[3];
        frameValue.ID1 = btData[4];
        frameValue.ID2 = btData[5];
        frameValue.ID3 = btData[6];
        frameValue.ID4 = btData[7];
        frameValue.ID5 = btData[8];
        frameValue.ID6 = btData[9];
        frameValue.ID7 = btData[10];
        frameValue.ID8 = btData[11];

        LogUtil.sysout(new Gson().toJson(frameValue));

        return frameValue;
    }

    //循环每一个字节 和上一个字节进行xor计算
    private static byte getXORCheckcode(byte[] btCmd){
        byte bCheckcode = 0x00;
        // Skips index 0, the 0xFA header, and the last index, where the checksum goes; for arrays
        // of 2 bytes or fewer the loop never runs and 0 is returned.
        for (int i = 1; i < btCmd.length-1; i++){
            bCheckcode = (byte) (bCheckcode ^ btCmd[i]);
        }
        return bCheckcode;
    }

    //cmdType 占高5位， dealType 占低3位
    private static byte getCmdByte(int cmdType, int dealType){

        // Only the low 8 bits of each argument take part, and after the shift and the final cast
        // cmdType keeps just its low 5 bits, so 0x1E becomes 0xF0 and 0x20 would become 0x00.
        // dealType is ORed in unshifted, so values above 7 would reach the command bits.
        byte cmdTypeTemp = (byte) cmdType;
        byte dealTypeTemp = (byte) dealType;
        int i;
        i = (cmdTypeTemp << 3) | dealTypeTemp;
        return (byte)i;
    }

    private static byte getDataSourceByte(int dataSource) {

        //数据源左移3位, 低3位为0


        byte dataSourceTemp = (byte) dataSource;

        int i;
        // The source sits in bits 3 and up with the low 3 bits zero; SOURCE_DATA_WIFI 0 gives
        // 0x00.
        i = ((dataSourceTemp << 3)|0x00|0x00);

        return (byte)i;
    }

    public static void main(String[] args) {

    }
}
