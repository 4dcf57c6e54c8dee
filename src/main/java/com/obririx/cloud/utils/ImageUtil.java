/*
 * Converts between Base64 text and Android Bitmaps. Decoding accepts either bare Base64 or text
 * with a prefix that ends in a comma, and encoding writes PNG bytes as Base64 without a prefix, so
 * encoder output can be fed back into the decoder.
 */
package com.obririx.cloud.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class ImageUtil {

    public static Bitmap getBitmapFromBase64Str(String base64Str){
        // Null or empty input returns null without decoding.
        if(TextUtils.isEmpty(base64Str)) return  null;

        Bitmap bitmap = null;
        try {
            // Spaces are turned into '+', which restores plus signs that reached this method as
            // spaces; a space is not a Base64 character.
            base64Str = base64Str.replaceAll(" ","+");
            byte[] b;
            // With a comma present, only the text between the first and second commas is decoded,
            // as in "data:image/png;base64,iVBOR...". A trailing comma leaves no second element,
            // so the index throws and the catch returns null.
            if (base64Str.contains(",")) {
                b = Base64.decode(base64Str.split(",")[1], Base64.DEFAULT);
            }else{
                b = Base64.decode(base64Str, Base64.DEFAULT);
            }
            // decodeByteArray returns null when the bytes are not a decodable image, so a null
            // result also means bad image data.
            bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    public static String bitmaptoBase64Str(Bitmap bitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

        byte[] appicon = baos.toByteArray();// 转为byte数组

        // Flag 0 is Base64.DEFAULT, which breaks long output into lines; decoding with DEFAULT
        // accepts those breaks.
        return Base64.encodeToString(appicon, 0);
    }
}
