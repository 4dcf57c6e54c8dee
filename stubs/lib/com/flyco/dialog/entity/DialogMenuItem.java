package com.flyco.dialog.entity;

/**
 * Stand-in for FlycoDialog (not served by any registry here): one menu row, its text and icon
 * resource (0 for none).
 */
public class DialogMenuItem {
    public String operName;
    public int resId;

    public DialogMenuItem(String operName, int resId) {
        this.operName = operName;
        this.resId = resId;
    }
}
