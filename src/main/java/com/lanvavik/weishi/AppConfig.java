package com.lanvavik.weishi;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.provider.Settings;

import com.lanvavik.weishi.common.util.AppUtils;

/**
 * Server addresses and build settings. Every address is built from one setting, the server
 * "host[:port]" kept in the "app_config" preferences; ConfigActivity edits it.
 */
public class AppConfig {

    public static final String DEFAULT_SERVER = "api.weishi.example.com";

    private static final String PREFS_NAME = "app_config";
    private static final String KEY_SERVER = "server";
    private static final int XMPP_PORT = 5222;

    private static SharedPreferences prefs;
    private static String server = DEFAULT_SERVER;
    private static boolean debug = false;
    private static String appVersion = "";
    private static String deviceId = "";

    /**
     * Called from BaseApp.initApp; loads the stored server and the build values.
     */
    public static void init(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        server = prefs.getString(KEY_SERVER, DEFAULT_SERVER);
        debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        appVersion = AppUtils.getVersionName(context);
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getServerAddress() {
        return server;
    }

    /**
     * Stores "host[:port]"; an empty value restores the default.
     */
    public static void setServerAddress(String address) {
        server = (address == null || address.trim().length() == 0) ? DEFAULT_SERVER : address.trim();
        if (prefs != null) {
            prefs.edit().putString(KEY_SERVER, server).commit();
        }
    }

    public static String getBaseUrl() {
        return "http://" + server;
    }

    public static String getServerUrl() {
        return getBaseUrl() + "/api";
    }

    /**
     * Where uploaded files are served, by their key.
     */
    public static String getMediaUrl() {
        return getBaseUrl() + "/qiniu/file/";
    }

    public static String getChatServerUrl() {
        return getBaseUrl() + "/chat";
    }

    public static String getWebServerUrl() {
        return getBaseUrl() + "/web/";
    }

    public static String getExchangeCoinUrl() {
        return getWebServerUrl();
    }

    public static String getBindWeixinUrl() {
        return getBaseUrl() + "/weixin/bind";
    }

    public static String getShareUrl() {
        return getBaseUrl() + "/weixin/share";
    }

    public static String buildSocketUrl(String ip, int port) {
        return "ws://" + ip + ":" + port + "/";
    }

    /**
     * XMPP host: the server setting without its port.
     */
    public static String getServer() {
        int colon = server.indexOf(':');
        return colon < 0 ? server : server.substring(0, colon);
    }

    /**
     * XMPP port: the port of the server setting when it names one (a test server serves chat on
     * its one port), else 5222.
     */
    public static int getPort() {
        int colon = server.indexOf(':');
        return colon < 0 ? XMPP_PORT : Integer.parseInt(server.substring(colon + 1));
    }

    public static String getResource() {
        return "android";
    }

    /**
     * The "UMENG_CHANNEL" meta-data of the application, "default" when absent.
     */
    public static String getChannel(Context context) {
        String channel = AppUtils.getMetaData(context, "UMENG_CHANNEL");
        return channel == null ? "default" : channel;
    }

    public static String getChannelId(Context context) {
        return getChannel(context);
    }

    public static String getKeyPrefix(Context context) {
        return context.getPackageName() + "_";
    }

    public static String getDirName(Context context) {
        return context.getPackageName();
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static boolean isDebugMode() {
        return debug;
    }

    public static boolean isUpdateEnabled() {
        return !debug;
    }
}
