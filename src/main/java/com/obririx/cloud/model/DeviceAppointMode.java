package com.obririx.cloud.model;

/**
 * One mode offered for an appointment; the same mode/isSelect pair as DeviceMode.
 */
public class DeviceAppointMode extends DeviceMode {
}
