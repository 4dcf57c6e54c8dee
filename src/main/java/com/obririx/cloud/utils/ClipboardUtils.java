/*
 * Wraps the system clipboard service for plain-text copy and paste through a shared, lazily
 * created instance. getInstance must be called first, because it fills the static manager that
 * both instance methods use. Only the context passed on the first call is used.
 */
package com.obririx.cloud.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

public class ClipboardUtils {

	private static ClipboardManager clipboardManager;
	private static ClipboardUtils instance;

	public static ClipboardUtils getInstance(Context context) {
		if (clipboardManager == null) {
			clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		}
		if (instance == null) {
			instance = new ClipboardUtils();
		}
		return instance;
	}
    /**
     * 设置剪贴板数据
     */
    public void setClipboardData(String data) {
        ClipData clipData = ClipData.newPlainText("test",data);
        clipboardManager.setPrimaryClip(clipData);
    }

    public String getClipboard(){
    	ClipData clipboardData = clipboardManager.getPrimaryClip();
    	if (clipboardData !=null) {
			// Only the first item of the clip is read.
			ClipData.Item item = clipboardData.getItemAt(0);
			if (item != null && item.getText() != null) {
				String clip = item.getText().toString();
				if (!TextUtils.isEmpty(clip))
					return clip;
			}
		}
		// An empty string stands for no clip, no text or empty text, so callers never get null.
		return "";
	}

}
