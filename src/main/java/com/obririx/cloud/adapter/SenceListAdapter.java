/*
 * Declares a private string and a private flag, with no methods.
 */
package com.obririx.cloud.adapter;

public class SenceListAdapter {
    private String sence;
    private boolean isOpen;
}
