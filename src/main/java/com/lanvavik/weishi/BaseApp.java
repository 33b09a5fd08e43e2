/*
 * Serves as the application base: at start it loads the cached user from private preferences,
 * builds grade and subject lookup tables from string-array resources, and starts the handlers,
 * storage check and location work the rest of the app relies on. Nearly all state is static and
 * reached through static methods, so prefs must be opened by loadUserInfo and mainHandler created
 * by initApp before the methods that use them run. Login, logout, network and exit events from
 * EventCenter drive globalAppInit and globalAppRelease, which start and stop the subclass's
 * services and features. Server requests are queued as MainHandler messages, and their callbacks
 * write the results back here.
 */
package com.lanvavik.weishi;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.lanvavik.weishi.common.model.BaseModel;
import com.lanvavik.weishi.common.model.CheckMsgServiceEvent;
import com.lanvavik.weishi.common.model.EventCenter;
import com.lanvavik.weishi.common.model.ExistAppEvent;
import com.lanvavik.weishi.common.model.LoginEvent;
import com.lanvavik.weishi.common.model.LogoutEvent;
import com.lanvavik.weishi.common.model.MsgServiceInitEvent;
import com.lanvavik.weishi.common.model.StartMsgServiceEvent;
import com.lanvavik.weishi.common.model.TitledCount;
import com.lanvavik.weishi.common.serverapi.entity.GradeEntity;
import com.lanvavik.weishi.common.serverapi.entity.QiniuTokenEntity;
import com.lanvavik.weishi.common.serverapi.entity.SubjectEntity;
import com.lanvavik.weishi.common.serverapi.entity.UserInfoEntity;
import com.lanvavik.weishi.common.serverapi.entity.UserProfileEntity;
import com.lanvavik.weishi.common.serverapi.handler.GetQiniuTokenHandler;
import com.lanvavik.weishi.common.serverapi.handler.GetUserInfoHandler;
import com.lanvavik.weishi.common.serverapi.handler.GetUserProfileHandler;
import com.lanvavik.weishi.common.util.LocationHelper;
import com.lanvavik.weishi.common.util.LocationInfo;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.common.util.NetworkUtils;
import com.lanvavik.weishi.common.util.StringUtils;
import com.lanvavik.weishi.lib.R;
import com.lanvavik.weishi.service.MessageService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class BaseApp extends Application {
    /**
     * Set by globalAppInit and cleared by globalAppRelease, so a second globalAppInit call returns
     * without starting services again.
     */
    private static boolean globalInited = false;
    /**
     * Updated from TitledCount network events; while true, a MsgServiceInitEvent does not restart
     * services.
     */
    private static boolean netDisconnected = false;
    private static boolean initFlag = false;
    /**
     * Guards initApp so repeated calls do nothing; onAppTerminate clears it so initApp can run
     * again.
     */
    private static boolean appInited = false;

    /**
     * Filled in initApp from the grade and subject resources; gradesById uses Integer keys and the
     * subject maps use String keys, matching the parameter types of the lookup methods.
     */
    private static Map gradesByName = new HashMap();
    private static Map gradesById = new HashMap();
    private static Map subjectsByName = new HashMap();
    private static Map subjectsById = new HashMap();
    /**
     * Private preferences file "app", opened by loadUserInfo; every preference getter and setter
     * in this class needs it set first.
     */
    protected static SharedPreferences prefs;

    private static boolean debugMode = false;

    /**
     * Reads appManager, which only ServiceHandler creates when it handles WHAT_MAP_START, so this
     * is usable only after startLocation's message has run on the location thread.
     */
    public static LocationInfo getAppState() {
        return appManager.getLastLocation();
    }

    /**
     * Returns true only for a logged-in user whose app has not been marked as exited; in that case
     * it posts a start event when MessageService reports it is not running, and posts a check
     * event either way. MainHandler calls this for CHECK_MSG.
     */
    public static boolean checkMsgService() {
        Logger.debug("BaseApp", "checkMsgService login:" + hasUserInfo() + " existed:" + isExisted());
        if (hasUserInfo() && !isExisted()) {
            if (!MessageService.isRunning()) {
                EventCenter.post(new StartMsgServiceEvent());
            }
            EventCenter.post(new CheckMsgServiceEvent());
            return true;
        }
        return false;
    }

    /**
     * Each directory getter first creates its folder, with a .nomedia file, under the stored
     * storage root through ensureDir, then returns the absolute path; only this one has no
     * trailing slash, so a file name appended to it needs a separator.
     */
    public static String getLogDir() {
        ensureDir("/51jieyi/logs/log");
        return getSdcardPath() + "/51jieyi/logs/log";
    }

    public static String getHeadDir() {
        ensureDir("/51jieyi/head/");
        return getSdcardPath() + "/51jieyi/head/";
    }

    public static String getBoardImageDir() {
        ensureDir("/51jieyi/board/image/");
        return getSdcardPath() + "/51jieyi/board/image/";
    }

    public static String getOfflineDir() {
        ensureDir("/51jieyi/offline/");
        return getSdcardPath() + "/51jieyi/offline/";
    }

    public static String getQuestionImageDir() {
        ensureDir("/51jieyi/questions/image/");
        return getSdcardPath() + "/51jieyi/questions/image/";
    }

    public static String getQuestionAudioDir() {
        ensureDir("/51jieyi/questions/audio/");
        return getSdcardPath() + "/51jieyi/questions/audio/";
    }

    /**
     * Location looper thread and its handler, created in initApp; onAppTerminate quits the thread.
     */
    private static HandlerThread handlerThread;
    private static Handler serviceHandler;

    public static String getFavoriteDir() {
        ensureDir("/51jieyi/favorite/");
        return getSdcardPath() + "/51jieyi/favorite/";
    }

    /**
     * Keyed by user id; when logged out, getUserInfoOrDefault supplies -1, which gives
     * "/51jieyi/favorite/-1/".
     */
    public static String getUserFavoriteDir() {
        String path = "/51jieyi/favorite/" + getUserInfoOrDefault().userId + "/";
        ensureDir(path);
        return getSdcardPath() + path;
    }

    public static String getResourceDir() {
        ensureDir("/51jieyi/resource/");
        return getSdcardPath() + "/51jieyi/resource/";
    }

    public static String getBannerImageDir() {
        ensureDir("/51jieyi/banner/image/");
        return getSdcardPath() + "/51jieyi/banner/image/";
    }

    public static String getTempDir() {
        ensureDir("/51jieyi/temp/");
        return getSdcardPath() + "/51jieyi/temp/";
    }

    /**
     * Keeps the order of the grade resource array; null until initApp has parsed the grades.
     */
    public static String[] getGradeNames() {
        return gradeNames;
    }

    /**
     * Order follows the HashMap's key set, so it is not guaranteed to match the resource order.
     */
    public static String[] getSubjectNames() {
        Set keys = subjectsByName.keySet();
        String[] array = new String[keys.size()];
        keys.toArray(array);
        return array;
    }

    /**
     * Uses the directory from NetworkUtils.getStorageDir only when a "temp" file can be newly
     * created in it; a false result or any exception falls back to the external storage root.
     */
    private String resolveSdcardDir() {
        String sdcardDir = NetworkUtils.getStorageDir();
        try {
            File f = new File(sdcardDir, "temp");
            if (f.createNewFile()) {
                return sdcardDir;
            }
        } catch (Exception e) {
            Logger.errorWithException(TAG, "catch exception when check sdcard", e);
        }
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * Keeps the stored path when its "temp" file is there (left by an earlier start) or can be
     * created, and is writable. In every other case it resolves a path again and stores it.
     */
    void initStorage() {
        String sdcardDir = getSdcardPath();
        if (TextUtils.isEmpty(sdcardDir)) {
            sdcardDir = resolveSdcardDir();
        } else {
            try {
                File f = new File(sdcardDir, "temp");
                // createNewFile is tried only when the file is missing; an IOException from it
                // lands in the catch and also leads to resolving a new path.
                if (!(f.exists() || f.createNewFile()) || !f.canWrite()) {
                    sdcardDir = resolveSdcardDir();
                } else {
                    return;
                }
            } catch (Exception e) {
                Logger.errorWithException(TAG, "catch exception when check sdcard", e);
                sdcardDir = resolveSdcardDir();
            }
        }
        saveSdcardPath(sdcardDir);
    }

    /**
     * In-memory copy of the logged-in user, where null means logged out; set by loadUserInfo and
     * saveUserInfo, cleared by clearUserInfo.
     */
    private static UserInfoEntity userInfo;
    private static String[] gradeNames;


    private static final String TAG = "BaseApp";

    /**
     * Reference counts guarded by their own lock objects rather than the class monitor that the
     * synchronized static methods use, so counting does not wait on preference writes.
     */
    private static int loginCount = 0;
    private static int loadingCount = 0;
    private static final Object loginLock = new Object();
    private static final Object loadingLock = new Object();

    /**
     * Created in initApp on the calling thread, which is the main thread when reached from
     * onCreate, so its messages run there; CrashHandler also posts to it.
     */
    static Handler mainHandler;
    /**
     * Created lazily by ServiceHandler on the location thread.
     */
    static LocationHelper appManager;


    /**
     * Set by the constructor so getContext can return the application without a Context argument.
     */
    private static BaseApp instance;

    /**
     * Installed as the default uncaught handler by initApp only when AppConfig.isDebug() is false.
     */
    private Thread.UncaughtExceptionHandler uncaughtHandler = new CrashHandler(this);

    public BaseApp() {
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }

    public static synchronized void saveUserGradeId(int gradeId) {
        prefs.edit().putInt("usergradeid", gradeId).commit();
    }

    /**
     * Stores the image and audio tokens under "token_" plus the type, the same keys getToken(type)
     * reads, and an expire time that the rest of the class compares with
     * System.currentTimeMillis().
     */
    public static synchronized void saveQiniuToken(QiniuTokenEntity token) {
        prefs.edit().putString("token_" + "weishiimage", token.weishiimage).commit();
        prefs.edit().putString("token_" + "weishiaudio", token.weishiaudio).commit();
        prefs.edit().putLong("token_expire", token.exptime).commit();
    }

    /**
     * Replaces the in-memory user first, then saves the mobile number, queues a forced token
     * request and persists the serialized user; if serialization fails, the in-memory user is
     * still replaced. The token request needs mainHandler, so this must run after initApp.
     */
    public static synchronized void saveUserInfo(UserInfoEntity userInfo) {
        Logger.debug(TAG, "set user info");
        BaseApp.userInfo = userInfo;
        try {
            saveMobile(userInfo.mobile);
            refreshQiniuToken();
            prefs.edit().putString("user", serializeUserInfo(userInfo)).commit();
        } catch (IOException e) {
            Logger.error(TAG, "serialize userinfo error");
        }
    }

    protected void startLocation() {
        // The application travels as msg.obj and becomes the Context passed to LocationHelper.init
        // on the location thread.
        serviceHandler.obtainMessage(HandleMessage.WHAT_MAP_START, 0, 0, this).sendToTarget();
    }

    public static synchronized void saveSdcardPath(String value) {
        prefs.edit().putString("sdcard", value).commit();
    }

    public static void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }

    /**
     * Turns the object's Java serialization bytes into a string with one char per byte using
     * ISO-8859-1, which maps every byte value to a char, then URL-encodes it so it can be kept as
     * a preference string; parseUserInfo reverses both steps.
     */
    protected static String serializeUserInfo(UserInfoEntity object)
            throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(object);
        String content = baos.toString("ISO-8859-1");
        String objectStr = URLEncoder.encode(content, "UTF-8");
        oos.close();
        baos.close();
        Logger.debug("serial", "serialize str length =" + objectStr.length());
        return objectStr;
    }

    /**
     * Each retainLogin must be paired with a releaseLogin; isLoggedInCounted reports true while
     * the count is above zero.
     */
    public static void retainLogin() {
        synchronized (loginLock) {
            loginCount++;
        }
    }

    /**
     * Changes only the in-memory user, which must be non-null; saveUserInfoToPrefs persists the
     * change.
     */
    public static synchronized void setUserStatus(int status) {
        BaseApp.userInfo.status = status;
    }

    /**
     * Returns before opening preferences when either context is null, which leaves prefs as it
     * was. A stored user that fails to deserialize is removed, so the next start does not try it
     * again.
     */
    public static void loadUserInfo(Context context) {
        if (context == null) {
            return;
        }
        Context c = context.getApplicationContext();
        if (c == null) {
            return;
        }
        prefs = c.getSharedPreferences("app", Context.MODE_PRIVATE);
        try {
            String userInfoString = prefs.getString("user", null);
            if (userInfoString != null) {
                userInfo = parseUserInfo(userInfoString);
            }
        } catch (IOException e) {
            Logger.error(TAG, "deSerialization userinfo io error");
            prefs.edit().remove("user").commit();
        } catch (ClassNotFoundException e) {
            Logger.error(TAG, "deSerialization userinfo class not found error");
            prefs.edit().remove("user").commit();
        }
    }

    public static synchronized void saveUsername(String username) {
        prefs.edit().putString("username", username).commit();
    }

    public static void setInitFlag(boolean f) {
        initFlag = f;
    }

    /**
     * Lookups return "" (or -1 for getGradeId) for an unknown key, or when called before initApp
     * has filled the maps.
     */
    public static String getGradeName(int id) {
        return gradesById.containsKey(id)? ((GradeEntity)gradesById.get(id)).name : "";
    }

    /**
     * Paired with releaseLoading; isLoading reports true while any retain is still outstanding.
     */
    public static void retainLoading() {
        synchronized (loadingLock) {
            loadingCount++;
        }
    }

    public static synchronized void saveUserHeadPic(String headPicUrl) {
        prefs.edit().putString("userheadpic", headPicUrl).commit();
    }

    public static synchronized void saveExisted(boolean existed) {
        prefs.edit().putBoolean("existed", existed).commit();
    }

    public static void releaseLoading() {
        synchronized (loadingLock) {
            loadingCount--;
        }
    }

    public static synchronized void saveMobile(String mobile) {
        prefs.edit().putString("mobile", mobile).commit();
    }

    public static synchronized String getToken(String type) {
        return prefs.getString("token_" + type, "");
    }

    public static void releaseLogin() {
        synchronized (loginLock) {
            loginCount--;
        }
    }

    /**
     * Reverses serializeUserInfo: URL-decode, turn the chars back into bytes with ISO-8859-1, then
     * read the object. A corrupted stream raises an IOException, which loadUserInfo handles along
     * with ClassNotFoundException.
     */
    protected static UserInfoEntity parseUserInfo(String userInfoString)
            throws IOException, ClassNotFoundException {
        ByteArrayInputStream bais = null;
        ObjectInputStream ois = null;
        String base64EncodedByteCode = URLDecoder.decode(userInfoString,
                "UTF-8");

        byte[] base64DecodedByteCode = base64EncodedByteCode.getBytes(
                "ISO-8859-1");
        bais = new ByteArrayInputStream(base64DecodedByteCode);
        ois = new ObjectInputStream(bais);
        UserInfoEntity obj = (UserInfoEntity) ois.readObject();
        ois.close();
        bais.close();
        return obj;
    }

    public static boolean isLoading() {
        synchronized (loadingLock) {
            return loadingCount > 0;
        }
    }

    public static boolean isLoggedInCounted() {
        synchronized (loginLock) {
            return loginCount > 0;
        }
    }

    /**
     * Accepts paths relative to the storage root or absolute paths under it: with root
     * "/storage/ext", "/storage/ext/51jieyi/temp/" becomes "/51jieyi/temp/" before it is resolved
     * against the root. Returns false when mkdirs fails or the .nomedia file is not created; an
     * IOException while creating that file is only logged and still returns true, and an existing
     * folder returns true without changes.
     */
    public static boolean ensureDir(String dir) {
        boolean isSuc = true;
        Logger.debug(TAG, "check path:" + dir);
        if (dir.startsWith(BaseApp.getSdcardPath())) {
            dir = dir.substring(BaseApp.getSdcardPath().length());
            Logger.debug(TAG, "change path to:" + dir);
        }
        File folder = new File(BaseApp.getSdcardPath(), dir);
        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                Logger.error(TAG, "Problem creating Image folder, path:"
                        + folder.getPath());
                isSuc = false;
            } else {
                File nomedia = new File(folder.getPath() + "/.nomedia");
                try {
                    isSuc = nomedia.createNewFile();
                } catch (IOException e) {
                    Logger.errorWithException(TAG, "create file error, e:", e);
                }
            }
        }
        return isSuc;
    }

    /**
     * Each file-path getter appends timestampOrName(url) to its directory, so a null or empty url
     * gets the current millisecond timestamp as its file name.
     */
    public static String getHeadPath(String url) {
        return getHeadDir() + timestampOrName(url);
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Returns "" until initStorage has saved a root on StorageInitThread.
     */
    public static synchronized String getSdcardPath() {
        return prefs.getString("sdcard", "");
    }

    public static String getBoardImagePath(String url) {
        return getBoardImageDir() + timestampOrName(url);
    }

    public static synchronized String getUsername() {
        return prefs.getString("username", "");
    }

    public static String getOfflinePath(String url) {
        return getOfflineDir() + timestampOrName(url);
    }

    public static synchronized String getUserHeadPic() {
        return prefs.getString("userheadpic", "");
    }

    public static String getQuestionImagePath(String url) {
        return getQuestionImageDir() + timestampOrName(url);
    }

    public static synchronized int getUserGradeId() {
        return prefs.getInt("usergradeid", 12);
    }

    public static String getQuestionAudioPath(String url) {
        return getQuestionAudioDir() + timestampOrName(url);
    }

    public static synchronized String getMobile() {
        return prefs.getString("mobile", "");
    }

    public static String getUserFavoritePath(String url) {
        return getUserFavoriteDir() + timestampOrName(url);
    }

    /**
     * Uses the url as a folder name, not a file name; getResourceDir returns an absolute path,
     * which ensureDir strips back to a root-relative one before creating the folder.
     */
    public static String getResourcePath(String url) {
        String folderPath = getResourceDir() + url + "/";
        ensureDir(folderPath);
        return folderPath;
    }

    /**
     * Persisted by the ExistAppEvent handler, so it survives restarts; while true, initApp stops
     * after loading config, checkMsgService returns false and MsgServiceInitEvent is ignored.
     */
    public static synchronized boolean isExisted() {
        return prefs.getBoolean("existed", false);
    }

    public static synchronized UserInfoEntity getUserInfo() {
        return userInfo;
    }

    public static String getBannerImagePath(String url) {
        return getBannerImageDir() + timestampOrName(url);
    }

    public static int getGradeId(String name) {
        return gradesByName.containsKey(name)? ((GradeEntity)gradesByName.get(name)).id : -1;
    }

    /**
     * Never returns null: when logged out it returns a new placeholder with token "0" and userId
     * -1 that is not cached, so changes made to it are lost.
     */
    public static synchronized UserInfoEntity getUserInfoOrDefault() {
        if (userInfo == null) {
            UserInfoEntity e = new UserInfoEntity();
            e.token = "0";
            e.userId = -1;
            return e;
        }
        return userInfo;
    }

    public static String getGradeType(String name) {
        return gradesByName.containsKey(name)? ((GradeEntity)gradesByName.get(name)).type : "";
    }

    /**
     * Writes the current in-memory user, for example after setUserStatus; like saveUserInfo, it
     * only logs a serialization failure.
     */
    protected static synchronized void saveUserInfoToPrefs() {
        try {
            prefs.edit().putString("user", serializeUserInfo(userInfo))
                    .commit();
        } catch (IOException e) {
            Logger.error(TAG, "serialize userinfo error");
        }
    }

    public static String getSubjectId(String name) {
        return subjectsByName.containsKey(name)? ((SubjectEntity)subjectsByName.get(name)).id : "";
    }

    /**
     * Removes the persisted copy before dropping the in-memory one; the logout and login-conflict
     * handlers call this.
     */
    public static synchronized void clearUserInfo() {
        Logger.debug(TAG, "delete user info");
        prefs.edit().remove("user").commit();
        userInfo = null;
    }

    public static synchronized long getTokenExpire() {
        return prefs.getLong("token_expire", 0);
    }

    public static String getSubjectName(String id) {
        return subjectsById.containsKey(id)? ((SubjectEntity)subjectsById.get(id)).name : "";
    }

    /**
     * Otherwise the file name is the part StringUtils.lastSegment picks with "/" as the separator.
     */
    private static String timestampOrName(String url) {
        return TextUtils.isEmpty(url) ? String.valueOf(System.currentTimeMillis())
                : StringUtils.lastSegment(url, "/");
    }

    public static boolean hasUserInfo() {
        Logger.debug(TAG, "check user info:" + (userInfo != null));
        return userInfo != null;
    }

    /**
     * These queue MainHandler messages, so they need initApp to have created mainHandler; the
     * handler does nothing when nobody is logged in.
     */
    public static void updateUserInfo() {
        Logger.debug(TAG, "updateUserInfo");
        mainHandler.obtainMessage(HandleMessage.USER_INFO).sendToTarget();
    }

    public static void updateUserProfile() {
        mainHandler.obtainMessage(HandleMessage.USER_PROFILE).sendToTarget();
    }

    /**
     * Called before uploads and when one was refused as unauthorized: requests a new Qiniu token
     * when the stored one is within 10 minutes of expiry.
     */
    public static void requestDeviceUpdate() {
        mainHandler.obtainMessage(HandleMessage.QINIU_TOKEN).sendToTarget();
    }

    /**
     * Passes ARG_FORCE_UPDATE so MainHandler requests new tokens even when the stored ones are far
     * from expiry.
     */
    public static void refreshQiniuToken() {
        mainHandler.obtainMessage(HandleMessage.QINIU_TOKEN, HandleMessage.ARG_FORCE_UPDATE, 0).sendToTarget();
    }

    /**
     * USER_INFO through APP_CRASH are handled by MainHandler on the main thread, and
     * WHAT_MAP_START by ServiceHandler on the location thread.
     */
    static class HandleMessage {

        public static final int USER_INFO = 1;

        public static final int USER_PROFILE = 2;

        public static final int QINIU_TOKEN = 3;

        public static final int CHECK_MSG = 4;

        public static final int UPDATE_DEVICE = 5;

        public static final int APP_CRASH = 6;

        public static final int WHAT_MAP_START = 7;

        /** Requests the Qiniu token regardless of its expire time. */
        public static final int ARG_FORCE_UPDATE = 1;

    }

    /**
     * Server request helpers whose callbacks write results back into BaseApp: userProfileApi wraps
     * GetUserInfoHandler and userApi wraps GetUserProfileHandler.
     */
    final GetUserInfoHandler userProfileApi = new GetUserInfoHandler(
            this, new UserInfoCallback(this));
    final GetUserProfileHandler userApi = new GetUserProfileHandler(this,
            new UserProfileCallback(this));
    final GetQiniuTokenHandler tokenApi = new GetQiniuTokenHandler(this, new QiniuTokenCallback(this));

    /**
     * Subclass hook that UserProfileCallback calls before the name, avatar and grade are saved.
     */
    protected abstract void onUserProfileLoaded(UserProfileEntity userProfileEntity);

    /**
     * Registers with EventCenter before initApp, so the onEvent methods below are active from the
     * start.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG, "onCreate");
        EventCenter.register(this);
        initApp(this);
    }

    public void initApp(Context context) {
        Log.d("BaseApp", "onCreate");
        if (appInited) {
            return;
        }
        // Cleared and then reloaded, so the in-memory user matches what is stored.
        userInfo = null;
        BaseApp.loadUserInfo(context);
        AppConfig.init(context.getApplicationContext());
        // An app marked as exited stops here, without lookup tables, handlers, storage check or
        // location.
        if (isExisted()) {
            return;
        }
        String[] gradeArray = context.getResources().getStringArray(R.array.userinfo_grade);
        gradeNames = new String[gradeArray.length];
        int idx = 0;
        // each entry is "name:type:id"
        for (String grade : gradeArray) {
            String[] gStr = grade.toString().split(":");
            // Integer.parseInt throws NumberFormatException for a non-numeric id, and an entry
            // with fewer than three parts throws ArrayIndexOutOfBoundsException; either one
            // propagates out of onCreate.
            GradeEntity item = new GradeEntity(Integer.parseInt(gStr[2]), gStr[0], gStr[1]);
            gradesByName.put(gStr[0], item);
            gradesById.put(item.id, item);
            gradeNames[idx] = gStr[0];
            idx++;
        }

        String[] subjectArray = context.getResources().getStringArray(R.array.userinfo_subjects);
        for (String subject : subjectArray) {
            // Subject entries are "name:id"; the two maps receive separate SubjectEntity instances
            // holding the same values.
            String[] sStr = subject.toString().split(":");
            subjectsByName.put(sStr[0], new SubjectEntity(sStr[1], sStr[0]));
            subjectsById.put(sStr[1], new SubjectEntity(sStr[1], sStr[0]));
        }

        // Created on the calling thread, so the messages queued below and by updateUserInfo run on
        // that thread's looper.
        mainHandler = new MainHandler(this);

        // Location work gets its own looper thread, so LocationHelper set-up and start run off the
        // main thread.
        handlerThread = new HandlerThread("bd_loc");
        handlerThread.start();
        serviceHandler = new ServiceHandler(this, handlerThread.getLooper());

        // Only a logged-in user outside the "aotu" channel gets an early token request, sent 2 s
        // later if the stored expire time has passed, and the background globalAppInit.
        if (getUserInfo() != null && !"aotu".equals(AppConfig.getChannel(this))) {
            if (getTokenExpire() < System.currentTimeMillis()) {
                mainHandler.sendEmptyMessageDelayed(HandleMessage.QINIU_TOKEN, 2000);
            }
            new GlobalInitThread(this).start();
        }
        new StorageInitThread(this).start();
        if (!AppConfig.isDebug()) {
            Logger.error("BaseApp", "set default uncaught exception handler");
            Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler);
        }
        // Queued behind this method, so they run after onCreate returns; both are skipped when
        // nobody is logged in.
        updateUserInfo();
        updateUserProfile();
        startLocation();
        appInited = true;
    }

    /**
     * Ignores a false flag or a missing user. A non-forced token request is enough when the token
     * has expired, because MainHandler requests whenever fewer than 10 minutes remain.
     */
    public void onEventBackgroundThread(LoginEvent event) {
        Logger.debug(TAG, "receive login event, value:" + event.flag);
        if (!event.flag || getUserInfo() == null) {
            return;
        }
        if (getTokenExpire() < System .currentTimeMillis()) {
            mainHandler.obtainMessage(HandleMessage.QINIU_TOKEN).sendToTarget();
        }
        mainHandler.obtainMessage(HandleMessage.UPDATE_DEVICE).sendToTarget();
        globalAppInit();
        updateUserProfile();
    }

    /**
     * Stops services and features before the user is cleared.
     */
    public void onEventBackgroundThread(LogoutEvent event) {
        Logger.debug(TAG, "receive logout event, value:" + event.flag);
        if (event.flag) {
            globalAppRelease();
            clearUserInfo();
        }
    }

    /**
     * Restarts services with a 3-second pause that blocks the delivering thread; skipped when the
     * app is marked exited or the network is marked disconnected, and an interrupt during the
     * pause is ignored.
     */
    public void onEventBackgroundThread(MsgServiceInitEvent event) {
        if (isExisted()) {
            Logger.debug(TAG, "receive MsgServiceInitEvent event when app existing");
            return;
        }
        Logger.debug(TAG, "receive MsgServiceInitEvent event, will restart service");
        if (!netDisconnected) {
            stopServices();
            try {
                Thread.sleep(3000);
            } catch (Exception e) {

            }
            startServices();
        }
    }

    /**
     * Persists the exited flag before releasing, so a later process start also stops early in
     * initApp.
     */
    public void onEventMainThread(ExistAppEvent event) {
        Logger.debug(TAG, "receive ExistAppEvent");
        saveExisted(true);
        globalAppRelease();
        onAppTerminate();
    }

    /**
     * A count of 2 marks the network disconnected and 1 marks it connected; other counts change
     * nothing. Only a "wifi" or "mobile_3g" connection schedules a message-service check 2 s
     * later.
     */
    public void onEventMainThread(TitledCount event) {
        if (event.count == 2) {
            Logger.debug(TAG, "net disconnected");
            netDisconnected = true;
        } else if (event.count == 1) {
            Logger.debug(TAG, "net connected");
            netDisconnected = false;
            if (event.title.equals("wifi") || event.title.equals("mobile_3g")) {
                Logger.debug(TAG, "will check msg service");
                mainHandler.sendEmptyMessageDelayed(
                        HandleMessage.CHECK_MSG, 2000);
            }
        }
    }

    /**
     * Releases and clears only when a user is logged in, so repeats of this event after the first
     * do nothing.
     */
    public void onEventMainThread(BaseModel event) {
        Logger.debug(TAG, "LoginConflictEvent");
        if (hasUserInfo()) {
            globalAppRelease();
            clearUserInfo();
        }
    }

    /**
     * Skips onAppTerminate when the ExistAppEvent handler has already run it, because that run
     * cleared appInited.
     */
    @Override
    public void onTerminate() {
        if (appInited) {
            onAppTerminate();
        }
        EventCenter.unregister(this);
        super.onTerminate();
    }

    /**
     * Quits the location looper; clearing appInited lets initApp run again in the same process.
     */
    public void onAppTerminate() {
        Logger.error(TAG, "app onTerminate");
        handlerThread.quit();
        appInited = false;
    }


    /**
     * globalAppInit calls startServices and initFeatures, and globalAppRelease calls stopServices
     * and releaseFeatures; the MsgServiceInitEvent handler also uses stopServices and
     * startServices to restart services.
     */
    protected abstract void startServices();

    protected abstract void stopServices();

    protected abstract void initFeatures();

    protected abstract void releaseFeatures();

    /**
     * Requires a logged-in user and runs once until globalAppRelease; it schedules a
     * message-service check 2 s after starting services.
     */
    public void globalAppInit() {
        Logger.debug(TAG, "globalAppInit");
        if (getUserInfo() == null) {
            Logger.debug(TAG, "user not login");
            return;
        }
        if (globalInited) {
            Logger.debug(TAG, "has inited");
            return;
        }
        globalInited = true;
        startServices();
        initFeatures();
        mainHandler.sendEmptyMessageDelayed(HandleMessage.CHECK_MSG, 2000);
    }

    /**
     * Runs unconditionally, even if globalAppInit never ran, and clears the flag first so a later
     * globalAppInit starts everything again.
     */
    public void globalAppRelease() {
        Logger.debug(TAG, "globalAppRelease");
        globalInited = false;
        stopServices();
        releaseFeatures();
    }

}
