/*
 * Hashes a string with MD5 into 32 lowercase hex digits, and makes random hex tokens by hashing a
 * fresh UUID string.
 */
package com.velrotor.svga.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class MD5Util {

    public static String md5(String text) {
        if (TextUtils.isEmpty(text)) {
            // Null or empty text yields "", as does a missing MD5 algorithm.
            return "";
        }
        String value = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest(text.getBytes());
            for (byte b: digest) {
                // Masking with 0xFF stops sign extension: byte -1 gives "ff", not "ffffffff"; 0x0A
                // gives "a", padded below to "0a".
                String hexStr = Integer.toHexString(b & 0xFF);
                if (hexStr.length() == 1) {
                    hexStr = "0" + hexStr;
                }
                value += hexStr;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static String random() {
        String uuid = UUID.randomUUID().toString();
        return md5(uuid);
    }

}
