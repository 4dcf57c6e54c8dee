/*
 * Converts between text, hex strings and byte arrays, reads NUL-terminated text out of fixed-size
 * byte fields and computes MD5 digests. The methods are independent static helpers with no shared
 * state. toBytes reads hex pairs, and bytesToHexString writes upper-case, zero-padded pairs.
 */
package com.obririx.cloud.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HexUtil {
    /**
     * 十六进制字符串转换为byte数组，每两个字符为一个字节，字符之间不能有空格<br>
     * 例如：转换的字符串为"fe07ff"，转换后数组为：fe 07 ff
     */
    public static byte[] toBytes(String str) {
        // Null, empty or whitespace-only input gives an empty array rather than an error.
        if(str == null || str.trim().equals("")) {
            return new byte[0];
        }

        // Integer division drops an odd trailing character: "fe0" yields the single byte 0xfe.
        byte[] bytes = new byte[str.length() / 2];
        for(int i = 0; i < str.length() / 2; i++) {
            String subStr = str.substring(i * 2, i * 2 + 2);
            // parseInt reads each pair as 0..255 and the cast keeps the low eight bits, so "ff"
            // becomes byte -1. A non-hex pair throws NumberFormatException, and nothing is trimmed
            // here, so " fe" is split into " f" and fails.
            bytes[i] = (byte) Integer.parseInt(subStr, 16);
        }

        return bytes;
    }
    /**
     * 字符串转16进制
     * @param str
     * @return
     */
    public static  String toHexString(String str){
        StringBuilder sb = new StringBuilder();
        // getBytes uses the platform default charset, so a non-ASCII character becomes however
        // many bytes that charset produces.
        byte[] bytes = str.getBytes();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xff makes each value 0..255, and there is no zero padding: "A\n" gives
            // "41 a ", with a space after every value, including the last.
            sb.append(Integer.toHexString(bytes[i] & 0xff));
            sb.append(" ");
        }

        return sb.toString();
    }
    /**
     * byte数组转换为字符串
     *
     * @param b 待转换字节数组
     * @return
     */
    public static String bytesToHexString(byte[] b) {
        StringBuilder stringBuilder = new StringBuilder("");
        // Null or empty input returns null, not an empty string.
        if (b == null || b.length <= 0) {
            return null;
        }
        for (int i = 0; i < b.length; i++) {
            int v = b[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Single-digit values get a leading '0', so {0x0a, (byte) 0xff} gives "0AFF".
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv.toUpperCase());
        }
        return stringBuilder.toString();
    }
    /**
     * Text of a NUL-padded byte field, up to its first NUL byte: {'a', 'b', 0, 0} gives "ab".
     */
    public static String getString(byte[] b) {
        int len = 0;
        while (len < b.length && b[len] != 0) {
            len++;
        }
        // Decodes with the platform default charset; an array without a NUL byte is decoded whole,
        // a leading NUL gives "", and b must not be null.
        return new String(b, 0, len);
    }
    /**
     * Returns the 16-byte MD5 digest of the whole array, or null if the runtime offers no MD5
     * provider.
     */
    public static byte[] MD5encode(byte[] packetStr) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        return md5.digest(packetStr);
    }
}
