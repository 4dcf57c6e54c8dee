/*
 * Holds the outer success flag and the detail fields of one device, with a getter and setter for
 * each field so the reply can be filled field by field.
 */
package com.obririx.cloud.bean;

/**
 * Detail of one cloud device: {"success","data":{"productName","deviceName","region","ipAddress",
 * "firmwareVersion","status"}}. status is "ONLINE" when the device is online.
 */
public class AliDeviceDetail {
    /**
     * The reply's own success flag; data is read separately and stays null when the reply leaves
     * it out.
     */
    private boolean success;
    private Data data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Plain strings as the server sends them; nothing here converts or checks the values.
     */
    public static class Data {
        private String productName;
        private String deviceName;
        private String region;
        private String ipAddress;
        private String firmwareVersion;
        /**
         * Compare with "ONLINE".equals(status) so that a missing, null status does not throw.
         */
        private String status;

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public String getRegion() {
            return region;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public String getIpAddress() {
            return ipAddress;
        }

        public void setIpAddress(String ipAddress) {
            this.ipAddress = ipAddress;
        }

        public String getFirmwareVersion() {
            return firmwareVersion;
        }

        public void setFirmwareVersion(String firmwareVersion) {
            this.firmwareVersion = firmwareVersion;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
