/*
 * Holds one scene task record. Most fields come from the server as plain strings, such as
 * timestamps, user ids, property and thing text, and name arrays. The app adds a device object,
 * five trigger strings and a list of device actions. There is no parsing or checking here:
 * timestamps stay strings, and the arrays and list are returned as the same objects that are
 * stored, so changing a returned array changes this task.
 */
package com.obririx.cloud.model;

import java.util.List;

public class SceneAliTask {

    //任务创建时间
    private String createTs;
    //任务创建人
    private String createUserId;
    //设备名称
    private String deviceName;
    //场景id
    private String id;
    //Id列表
    private String ids;
    //0 未被删除，1 已删除
    private int isDeleted;
    //产品id
    private String productKey;
    //属性设置
    private String propertyStr;
    //数据行状态，1正常，2更新，3 最后保存的上一次数据，其余各自对应日志表中的行为外键，如：任务执行：4， 场景校验：5
    private int rowState;

    //场景Id
    private String sceneKeyid;
    //场景名称
    private String taskName;
    //thing列表
    private String thingStr;
    //字段名称列表
    private String[] upSettedFieldArr;
    //设备名称列表
    private String[] upSettedFields;
    //任务更新时间
    private String updateTs;
    //任务更新人
    private String updateUserId;


    //自定义添加的参数
    private SmcDeviceInfo deviceVO;

    /**
     * The trigger fields are set one by one. Nothing requires them to be filled together or checks
     * one against another.
     */
    private String triggerDeviceName;
    private String triggerValue;
    private String triggerSign;
    private String triggerAction;
    private String triggerProductKey;

    //任务参数list
    private List<SceneDeviceAction> aliPropertyList;


    public String getCreateTs() {
        return createTs;
    }

    public void setCreateTs(String createTs) {
        this.createTs = createTs;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIds() {
        return ids;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getPropertyStr() {
        return propertyStr;
    }

    public void setPropertyStr(String propertyStr) {
        this.propertyStr = propertyStr;
    }

    public int getRowState() {
        return rowState;
    }

    public void setRowState(int rowState) {
        this.rowState = rowState;
    }

    public String getSceneKeyid() {
        return sceneKeyid;
    }

    public void setSceneKeyid(String sceneKeyid) {
        this.sceneKeyid = sceneKeyid;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }


    public String getThingStr() {
        return thingStr;
    }

    public void setThingStr(String thingStr) {
        this.thingStr = thingStr;
    }

    public String[] getUpSettedFieldArr() {
        // Returns the stored array itself, not a copy.
        return upSettedFieldArr;
    }

    public void setUpSettedFieldArr(String[] upSettedFieldArr) {
        this.upSettedFieldArr = upSettedFieldArr;
    }

    public String[] getUpSettedFields() {
        return upSettedFields;
    }

    public void setUpSettedFields(String[] upSettedFields) {
        this.upSettedFields = upSettedFields;
    }

    public String getUpdateTs() {
        return updateTs;
    }

    public void setUpdateTs(String updateTs) {
        this.updateTs = updateTs;
    }

    public String getUpdateUserId() {
        return updateUserId;
    }

    public void setUpdateUserId(String updateUserId) {
        this.updateUserId = updateUserId;
    }

    public SmcDeviceInfo getDeviceVO() {
        return deviceVO;
    }

    public void setDeviceVO(SmcDeviceInfo deviceVO) {
        this.deviceVO = deviceVO;
    }

    public String getTriggerDeviceName() {
        return triggerDeviceName;
    }

    public void setTriggerDeviceName(String triggerDeviceName) {
        this.triggerDeviceName = triggerDeviceName;
    }

    public String getTriggerValue() {
        return triggerValue;
    }

    public void setTriggerValue(String triggerValue) {
        this.triggerValue = triggerValue;
    }

    public String getTriggerSign() {
        return triggerSign;
    }

    public void setTriggerSign(String triggerSign) {
        this.triggerSign = triggerSign;
    }

    public String getTriggerAction() {
        return triggerAction;
    }

    public void setTriggerAction(String triggerAction) {
        this.triggerAction = triggerAction;
    }

    public String getTriggerProductKey() {
        return triggerProductKey;
    }

    public void setTriggerProductKey(String triggerProductKey) {
        this.triggerProductKey = triggerProductKey;
    }

    public List<SceneDeviceAction> getAliPropertyList() {
        return aliPropertyList;
    }

    public void setAliPropertyList(List<SceneDeviceAction> aliPropertyList) {
        this.aliPropertyList = aliPropertyList;
    }

}
