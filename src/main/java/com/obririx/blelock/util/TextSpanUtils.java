package com.obririx.blelock.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * Colours parts of a TextView's current text.
 */
public class TextSpanUtils {

    /**
     * Colours the first occurrence of part in the view's text; the text is kept as it is.
     */
    public static void setTextColor(TextView textView, int color, String part) {
        setTextColor(textView, new int[]{color}, new String[]{part});
    }

    /**
     * Colours the first occurrence of each parts[i] with colors[i]. A part that is not in the text
     * is skipped.
     */
    public static void setTextColor(TextView textView, int[] colors, String[] parts) {
        String text = textView.getText().toString();
        SpannableString span = new SpannableString(textView.getText());
        for (int i = 0; i < parts.length && i < colors.length; i++) {
            int start = text.indexOf(parts[i]);
            if (start >= 0) {
                span.setSpan(new ForegroundColorSpan(colors[i]), start, start + parts[i].length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(span);
    }
}
