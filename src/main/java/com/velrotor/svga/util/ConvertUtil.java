/*
 * Converts between fastjson JSONObjects and Android Bundles, and turns Bitmaps into Base64 strings
 * and back from file paths or Base64 text.
 */
package com.velrotor.svga.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Set;

public class ConvertUtil {

    /**
     * Copies only Boolean, Byte, Short, Integer, Long, Float, Double and String values; any other
     * value, such as a nested object, an array or null, is left out. A null JSONObject gives an
     * empty Bundle.
     */
    public static Bundle convertToBundle(JSONObject jsonObject) {
        Bundle bundle = new Bundle();
        if (jsonObject != null) {
            Set<String> keys = jsonObject.keySet();
            for (String key: keys) {
                Object value = jsonObject.get(key);
                if (value instanceof Boolean) {
                    bundle.putBoolean(key, jsonObject.getBooleanValue(key));
                } else if (value instanceof Byte) {
                    bundle.putByte(key, jsonObject.getByteValue(key));
                } else if (value instanceof Short) {
                    bundle.putShort(key, jsonObject.getShortValue(key));
                } else if (value instanceof Integer) {
                    bundle.putInt(key, jsonObject.getIntValue(key));
                } else if (value instanceof Long) {
                    bundle.putLong(key, jsonObject.getLongValue(key));
                } else if (value instanceof Float) {
                    bundle.putFloat(key, jsonObject.getFloatValue(key));
                } else if (value instanceof Double) {
                    bundle.putDouble(key, jsonObject.getDoubleValue(key));
                } else if (value instanceof String) {
                    bundle.putString(key, jsonObject.getString(key));
                }
            }
        }
        return bundle;
    }

    public static JSONObject convertBundle(Bundle bundle) {
        JSONObject object = new JSONObject();
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            for (String key: keys) {
                // Values are copied as they are, including nested Bundles or arrays, with no
                // conversion to JSON types.
                object.put(key, bundle.get(key));
            }
        }
        return object;
    }

    // Image file paths are decoded from disk, anything else is treated as Base64 data
    public static Bitmap convertToBitmap(String str) {
        // Null or empty input returns null.
        if (!TextUtils.isEmpty(str)) {
            // Lowercased only for the suffix test; for example "Img/A.PNG" matches ".png" and
            // decodeFile still gets the original path.
            String lowerStr = str.toLowerCase();
            if (lowerStr.endsWith(".png") || lowerStr.endsWith(".jpg") || lowerStr.endsWith(".jpeg")) {
                return BitmapFactory.decodeFile(str);
            } else {
                // Text that is not valid Base64 makes Base64.decode throw
                // IllegalArgumentException, which is not caught here; bytes that are not an image
                // make decodeByteArray return null.
                byte[] decode = Base64.decode(str, Base64.DEFAULT);
                return BitmapFactory.decodeByteArray(decode, 0, decode.length);
            }
        }
        return null;
    }

    public static String convertBitmap(Bitmap bitmap) {
        String str = null;
        ByteArrayOutputStream outStream = null;
        try {
            if (bitmap != null) {
                outStream = new ByteArrayOutputStream();
                // JPEG at quality 100, so any transparency is lost in the result.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                outStream.flush();
                outStream.close();
                // Base64.DEFAULT inserts line breaks into long output.
                str = Base64.encodeToString(outStream.toByteArray(), Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing a ByteArrayOutputStream again has no effect, and toByteArray above still
            // works after close.
            if (outStream != null) {
                try {
                    outStream.flush();
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null when the bitmap is null or compression throws.
        return str;
    }

}
