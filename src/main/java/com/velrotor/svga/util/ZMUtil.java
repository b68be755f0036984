/*
 * Decides whether the plugin is licensed for the host app and keeps the verdict in the static
 * enable flag, with a message in msg. initAuth reads a key from the app's manifest meta-data and
 * passes it through checkAuth and validKey. These Base64-decode the key and compare its embedded
 * MD5 hex with one that getMd5Str builds from the plugin code, the package name and, for dated
 * keys, an expiry date. The instance methods instead query a remote service on a background
 * thread, then update enable on the Handler's thread and report through OnResultListener. Both
 * paths write the same static field, so a later check overwrites an earlier result wherever it
 * writes enable.
 */
package com.velrotor.svga.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

public class ZMUtil {
    /**
     * Fixed plugin identifier folded into every hash that getMd5Str builds, so a key is bound to
     * this value as well as to the package name.
     */
    private final static String VelroTorPlugInCode = "velrotor_svga_plugin";

    /**
     * Holds the last Content text from checkVelrotor and stays empty until a response carries that
     * field.
     */
    public static String msg = "";
    /**
     * Shared licence verdict read by showAuthState and passed to listeners; it starts false, so
     * the plugin counts as unlicensed until some check sets it.
     */
    public static boolean enable = false;

    private static ZMUtil instance = null;

    private ZMUtil() {
    }

    /**
     * Double-checked lazy creation; the instance only serves the remote-check methods, since the
     * key checks are static.
     */
    public static ZMUtil getInstance() {
        if (instance == null) {
            synchronized (ZMUtil.class) {
                if (instance == null) {
                    instance = new ZMUtil();
                }
            }
        }
        return instance;
    }


    /**
     * If the meta-data key is missing or empty, enable is left unchanged; a failed package lookup
     * is only logged.
     */
    public static void initAuth(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String key = ai.metaData.getString("Velrotor_Svga_Key");
            if (!TextUtils.isEmpty(key)) {
                enable = checkAuth(context, key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a long toast only while enable is false, so calling this before any check has
     * succeeded always shows it.
     */
    public static void showAuthState(Context context) {
        if (!enable) {
            Toast.makeText(context, "感谢您试用此插件", Toast.LENGTH_LONG).show();
        }
    }

    // The first character tells how much Base64 padding was stripped from the key.
    public static boolean checkAuth(Context context, String key) {
        // Short keys are rejected before the substring below, which drops two characters from each
        // end.
        if (key == null || key.length() <= 5) {
            return false;
        }
        char type = key.charAt(0);
        // Drops the first two and last two characters, so a 30-character key keeps characters 2
        // through 27, 26 in all, before any padding is added back.
        String content = key.substring(2, key.length() - 2);
        // 'T' appends two '=' and 't' appends one; any other first character appends none, which
        // restores the padding Base64 decoding needs.
        if (type == 'T') {
            return validKey(context, content + "==");
        } else if (type == 't') {
            return validKey(context, content + "=")
                    ;
        }
        return validKey(context, content)
                ;
    }

    // Decoded key: type char, flag digit, optional expiry date, then the MD5 hex.
    private static boolean validKey(Context context, String key) {
        // decodeBase64 returns null on malformed input, which ends here as false; only lengths 34
        // and 44 pass: 2 header characters plus 32 hex, or 2 plus a 10-character yyyy-MM-dd date
        // plus 32 hex.
        String temp = decodeBase64(key);
        if (temp == null || !(temp.length() == 34 || temp.length() == 44)) {
            return false;
        }
        char type = temp.charAt(0);
        // Converts the ASCII digit to a number; only odd values pass the low-bit test below, so
        // '1' or '3' pass while '2' fails.
        int nType = temp.charAt(1) - '0';
        if ((nType & 0x01) == 0x01) {
            if (type == 'T') {
                // For a 34-character string this leaves exactly the 32 hex characters, compared
                // case-insensitively with the undated hash; a 44-character 'T' string leaves 42
                // and cannot match.
                String md5 = temp.substring(2);
                return md5.equalsIgnoreCase(getMd5Str(context, null))
                        ;
            } else if (type == 'F') {
                // Characters 2 to 11 hold the date and 12 onward the hash; the date is also fed
                // into the recomputed hash, so changing it breaks the match.
                String strExpireDate = temp.substring(2, 12);
                boolean isExpire = validDate(strExpireDate);
                String strMD5 = temp.substring(12);
                // Both the hash match and the date check must hold; validDate has already run even
                // if the hash differs.
                return strMD5.equalsIgnoreCase(getMd5Str(context, strExpireDate)) && isExpire;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Builds semicolon-separated label:value pairs for the plugin code and the package name, plus
     * the expiry date when one is given, and returns their lowercase MD5 hex; a null or empty date
     * gives the undated form.
     */
    private static String getMd5Str(Context context, String expire_date) {
        StringBuilder sb = new StringBuilder();
        sb.append("VelroTorPlugInCode:");
        sb.append(VelroTorPlugInCode);
        sb.append(";");
        sb.append("NameSpace:");
        sb.append(context.getPackageName());
        sb.append(";");
        if (!TextUtils.isEmpty(expire_date)) {
            sb.append("ExpirtDate:");
            sb.append(expire_date);
            sb.append(";");
        }
        return md5(sb.toString());
    }

    /**
     * Parses yyyy-MM-dd as the start of that day in the device's default time zone, so a key stays
     * valid only up to that instant, not through the end of the day; parse errors are logged and
     * yield false.
     */
    private static boolean validDate(String strDate) {
        Date currentTime = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            currentTime = sdf.parse(strDate);
            long time = currentTime.getTime();
            return System.currentTimeMillis() <= time;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static String decodeBase64(String str) {
        byte[] bytes = null;
        try {
            // The decoded bytes are turned into a string with the platform default charset.
            bytes = Base64.decode(str, Base64.DEFAULT);
            return new String(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null or empty input returns an empty string rather than a hash.
     */
    private static String md5(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        MessageDigest messageDigest;
        StringBuilder md5StrBuff = new StringBuilder();
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            byte[] byteArray = messageDigest.digest(str.getBytes());
            for (byte anArray : byteArray) {
                // Single-digit bytes get a leading zero so the result is always 32 characters;
                // byte 0x0A becomes "0a", not "a".
                if (Integer.toHexString(0xFF & anArray).length() == 1) {
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF & anArray));
                } else {
                    md5StrBuff.append(Integer.toHexString(0xFF & anArray));
                }
            }
            return md5StrBuff.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Uses a fixed store id; the result arrives later through the listener, not as a return value.
     */
    public void check(Context context, OnResultListener listener) {
        checkVelrotor(context, listener, "YOUR_PLUGIN_STORE_ID");
    }

    /**
     * Called on the Handler's thread with the current enable value and msg.
     */
    public interface OnResultListener {
        void onResult(boolean enable, String msg);
    }

    /**
     * Requires code 0 and then data.state, and leaves msg unchanged, unlike checkVelrotor's
     * response handling.
     */
    private void checkYam(Context context, OnResultListener listener, String key) {
        final String req_url = "http://203.0.113.10:8888/tb/plugin/get-or-insert?name=" + context.getPackageName() + "&key=" + key;
        // A Handler created with no Looper binds to the calling thread's Looper, so the caller
        // needs one, such as the main thread, and the listener runs there.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                JSONObject jsonObject = (JSONObject) msg.obj;
                if (jsonObject != null) {
                    if (jsonObject.containsKey("code") && jsonObject.getIntValue("code") == 0) {
                        if (jsonObject.containsKey("data")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (data != null && data.containsKey("state")) {
                                enable = data.getBooleanValue("state");
                            }
                        }
                    }
                }
                // The listener fires even when the request failed, and in that case reports the
                // previous enable value.
                if (listener != null) {
                    listener.onResult(enable, ZMUtil.msg);
                }
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                BufferedReader reader = null;
                // Stays null on any network or parse failure, and the null is still posted, so the
                // listener always gets a reply.
                JSONObject jsonObject = null;
                try {
                    URL url = new URL(req_url);

                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    // Ten-second limits for connecting and for each read.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    InputStream in = connection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder respond = new StringBuilder();
                    String line;
                    // Lines are joined without newlines before JSON parsing.
                    while ((line = reader.readLine()) != null) {
                        respond.append(line);
                    }
                    jsonObject = JSON.parseObject(respond.toString());

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                Message message = Message.obtain();
                message.obj = jsonObject;
                handler.sendMessage(message);

            }
        }).start();
    }

    /**
     * Follows the same thread-and-Handler flow as checkYam, but over HTTPS with a different
     * response shape.
     */
    public void checkVelrotor(Context context, OnResultListener listener, String sdId) {
        final String req_url = "https://plugin.example/api/Reg/CheckReg?platForm=1&nameSpace=" + context.getPackageName()
                + "&plugInStoreId=" + sdId;

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                JSONObject jsonObject = (JSONObject) msg.obj;
                if (jsonObject != null) {
                    if (jsonObject.containsKey("Type")) {
                        // Type 200 enables and any other value disables; a missing Type keeps the
                        // prior value.
                        enable = jsonObject.getIntValue("Type") == 200;
                    }
                    // Content overwrites msg and becomes null if the field is absent.
                    ZMUtil.msg = jsonObject.getString("Content");
                }
                if (listener != null) {
                    listener.onResult(enable, ZMUtil.msg);
                }


            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpsURLConnection connection = null;
                BufferedReader reader = null;
                JSONObject jsonObject = null;
                try {
                    URL url = new URL(req_url);
                    connection = (HttpsURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    InputStream in = connection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder respond = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        respond.append(line);
                    }
                    jsonObject = JSON.parseObject(respond.toString());

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // Posting to the Handler moves the parsed result off the worker thread onto the
                // Handler's thread.
                Message message = Message.obtain();
                message.obj = jsonObject;
                handler.sendMessage(message);

            }
        }).start();
    }

}
