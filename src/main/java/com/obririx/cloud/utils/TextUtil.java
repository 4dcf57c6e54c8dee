package com.obririx.cloud.utils;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.regex.Pattern;

/**
 * Input checks for account, password and name fields, and JSON value parsing for scene actions.
 */
public class TextUtil {
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    private static final Pattern LETTERS_DIGITS = Pattern.compile("^[A-Za-z0-9]+$");

    public static boolean isEmail(String text) {
        return !TextUtils.isEmpty(text) && EMAIL.matcher(text).matches();
    }

    /**
     * A password may hold only letters and digits.
     */
    public static boolean checkString(String text) {
        return !TextUtils.isEmpty(text) && LETTERS_DIGITS.matcher(text).matches();
    }

    /**
     * True when the text holds an emoji or other symbol outside the Basic Multilingual Plane.
     */
    public static boolean isEmoji(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (Character.isSupplementaryCodePoint(cp)
                    || (cp >= 0x2600 && cp <= 0x27BF)
                    || (cp >= 0x2B00 && cp <= 0x2BFF)
                    || cp == 0x200D || cp == 0xFE0F || cp == 0x20E3) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }

    /**
     * Parses a property value stored as JSON text ("1", "true", "{\"Red\":255}") so that Gson
     * writes it back as that JSON value; text that is not JSON is returned as it is.
     */
    public static Object getFromJson(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        try {
            JsonElement element = JsonParser.parseString(text);
            if (element.isJsonNull()) {
                return text;
            }
            return element;
        } catch (JsonParseException e) {
            return text;
        }
    }
}
