package com.obririx.cloud.model;

import java.util.Map;

/**
 * Reply of the legacy API: {"status":"1","msg":String,"obj":{...}}. status "1" means success; obj
 * carries e.g. token and authCode after a login.
 */
public class ResponseModel extends ResponseObjModel<Map<String, Object>> {
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
