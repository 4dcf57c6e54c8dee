/*
 * Gathers the latest state of one hot water device as seven separately stored frame objects, along
 * with an update time, an online status and a priority flag. Each frame slot is set on its own and
 * stays null until then. No setter here updates lastUpdateTime, so callers must keep it in step
 * with the frames themselves.
 */
package com.obririx.cloud.model;

import com.obririx.cloud.protocol.entity.HotWaterInfoFrame0;
import com.obririx.cloud.protocol.entity.HotWaterInfoFrame1;
import com.obririx.cloud.protocol.entity.HotWaterInfoFrame2;
import com.obririx.cloud.protocol.entity.HotWaterInfoFrame3;
import com.obririx.cloud.protocol.entity.HotWaterInfoFrame4;
import com.obririx.cloud.protocol.entity.HotWaterInfoFrame5;
import com.obririx.cloud.protocol.entity.HotWaterInfoFrame6;

public class HotWaterDeviceProtocol {
    /**
     * The seven frames are independent. Setting one does not clear or check the others, so a
     * holder can carry frames received at different times.
     */
    private HotWaterInfoFrame0 frame0;
    private HotWaterInfoFrame1 frame1;
    private HotWaterInfoFrame2 frame2;
    private HotWaterInfoFrame3 frame3;
    private HotWaterInfoFrame4 frame4;
    private HotWaterInfoFrame5 frame5;
    private HotWaterInfoFrame6 frame6;
    /**
     * A plain long, 0 until set. Nothing here checks it against the frames.
     */
    private long lastUpdateTime;
    private String deviceStatus; //设备是否在线
    /**
     * Defaults to false, like the priority field in DeviceInfo.
     */
    private boolean priority = false;

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public HotWaterInfoFrame0 getFrame0() {
        return frame0;
    }

    public void setFrame0(HotWaterInfoFrame0 frame0) {
        this.frame0 = frame0;
    }

    public HotWaterInfoFrame1 getFrame1() {
        return frame1;
    }

    public void setFrame1(HotWaterInfoFrame1 frame1) {
        this.frame1 = frame1;
    }

    public HotWaterInfoFrame2 getFrame2() {
        return frame2;
    }

    public void setFrame2(HotWaterInfoFrame2 frame2) {
        this.frame2 = frame2;
    }

    public HotWaterInfoFrame3 getFrame3() {
        return frame3;
    }

    public void setFrame3(HotWaterInfoFrame3 frame3) {
        this.frame3 = frame3;
    }

    public HotWaterInfoFrame4 getFrame4() {
        return frame4;
    }

    public void setFrame4(HotWaterInfoFrame4 frame4) {
        this.frame4 = frame4;
    }

    public HotWaterInfoFrame5 getFrame5() {
        return frame5;
    }

    public void setFrame5(HotWaterInfoFrame5 frame5) {
        this.frame5 = frame5;
    }

    public HotWaterInfoFrame6 getFrame6() {
        return frame6;
    }

    public void setFrame6(HotWaterInfoFrame6 frame6) {
        this.frame6 = frame6;
    }

    public String getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(String deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public boolean isPriority() {
        return priority;
    }

    public void setPriority(boolean priority) {
        this.priority = priority;
    }
}
