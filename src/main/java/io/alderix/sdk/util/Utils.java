/*
 * Static helpers for the SDK: a shared Gson that writes null fields, SHA-512 hashing to Base64,
 * and a map hash that does not depend on key order. It also checks network connectivity and
 * location settings, and builds a device description string.
 */
package io.alderix.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

@SuppressWarnings("unchecked")
public class Utils {

    private static final String logTag = Utils.class.getName();

    /**
     * Built on the first getGson call and then reused by every caller.
     */
    private static final Lazy<Gson> gsonHolder = createGsonHolder();

    private static Lazy<Gson> createGsonHolder() {
        return new Lazy<>(new Lazy.Factory<Gson>() {
            @Override
            public Gson create() {
                return createGson();
            }

            private Gson createGson() {
                return new GsonBuilder().serializeNulls().create();
            }
        });
    }

    public static Gson getGson() {
        return gsonHolder.get();
    }

    public static String sha512Base64(String baseStr) {
        try {
            // Null is hashed as the empty string, so null and "" give the same result.
            if (baseStr == null) baseStr = "";
            byte[] hashed = MessageDigest.getInstance("SHA-512")
                    .digest(baseStr.getBytes("UTF-8"));
            // The 64-byte digest encodes to 88 Base64 characters; NO_WRAP keeps out the line
            // breaks Base64 would otherwise add.
            return new String(Base64.encode(hashed, Base64.NO_WRAP), "UTF-8");
        } catch (NoSuchAlgorithmException e) {
            Log.wtf(logTag, "SHA-512 Algorithm is not supported", e);
            // After logging, both failures are turned into unchecked exceptions.
            throw new RuntimeException("Cannot proceed. Missing dependencies: " + "SHA-512");
        } catch (UnsupportedEncodingException e) {
            Log.wtf(logTag, "UTF-8 encoding is not supported", e);
            throw new RuntimeException("Cannot proceed. Missing dependencies: " + "UTF-8 encoding");
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] allNetworkInfo = cm.getAllNetworkInfo();
        boolean wifi = false, mobile = false;
        // True if any WIFI or MOBILE network is connected or connecting; other network types are
        // not counted.
        for (NetworkInfo info : allNetworkInfo) {

            if (info.getTypeName().equalsIgnoreCase("WIFI")) {
                if (info.isConnectedOrConnecting()) {
                    wifi = true;
                }
            }
            if (info.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (info.isConnectedOrConnecting()) {
                    mobile = true;
                }
            }

        }
        return wifi || mobile;
    }

    public static String getDeviceInfo() {
        String manufacturer = Build.MANUFACTURER;
        String alt = Build.MODEL + " " + Build.BRAND + " (" + Build.VERSION.RELEASE + ") API-" + Build.VERSION.SDK_INT;
        // The manufacturer is left out when the model string already starts with it; the check is
        // case-sensitive.
        if (alt.startsWith(manufacturer)) {
            return alt;
        }
        return manufacturer + " " + alt;
    }

    @SuppressWarnings("deprecation")
    public static boolean isLocationEnabled(Context context) {
        // Starts at 0, the value of LOCATION_MODE_OFF, so a missing setting reads as disabled.
        int locationMode = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            // Before KitKat, location counts as enabled when any provider is listed as allowed; a
            // null or empty list means off.
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    public static String hashOfMap(Map<String, Object> map) {
        // A TreeMap sorts the keys, so maps with the same entries serialize to the same JSON and
        // hash alike whatever their insertion order. A null map is hashed as an empty one.
        Map<String, Object> safeObj = map == null ? new TreeMap<String, Object>() : new TreeMap<>(map);
        return Utils.sha512Base64(Utils.getGson().toJson(safeObj));
    }
}
