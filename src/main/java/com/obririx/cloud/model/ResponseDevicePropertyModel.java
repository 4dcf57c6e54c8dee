/*
 * Maps the nested legacy status reply. object wraps a success flag and a PropertyData holding the
 * property list, while deviceDto reports whether the device is online. The caller fixes T, the
 * list's element type. Readers go through getObject().getData().getList().
 * ResponseDevicePropertyModelOld reuses PropertyData for its history reply, so a change to
 * PropertyData changes both.
 */
package com.obririx.cloud.model;

import java.util.List;

/**
 * Property status of one device in the legacy API:
 * {"object":{"success","data":{"list":[T...]}},"deviceDto":{"deviceStatus"}}.
 */
public class ResponseDevicePropertyModel<T> {
    private PropertyObject<T> object;
    /**
     * Read separately from object, so the online status is available even when object reports no
     * success.
     */
    private DeviceDto deviceDto;

    public PropertyObject<T> getObject() {
        return object;
    }

    public void setObject(PropertyObject<T> object) {
        this.object = object;
    }

    public DeviceDto getDeviceDto() {
        return deviceDto;
    }

    public void setDeviceDto(DeviceDto deviceDto) {
        this.deviceDto = deviceDto;
    }

    public static class PropertyObject<T> {
        /**
         * A primitive boolean, so a reply without success reads as false.
         */
        private boolean success;
        private PropertyData<T> data;

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public PropertyData<T> getData() {
            return data;
        }

        public void setData(PropertyData<T> data) {
            this.data = data;
        }
    }

    public static class PropertyData<T> {
        private List<T> list;

        public List<T> getList() {
            return list;
        }

        public void setList(List<T> list) {
            this.list = list;
        }
    }

    public static class DeviceDto {
        // "ONLINE" or "OFFLINE"
        private String deviceStatus;

        public String getDeviceStatus() {
            return deviceStatus;
        }

        public void setDeviceStatus(String deviceStatus) {
            this.deviceStatus = deviceStatus;
        }
    }
}
