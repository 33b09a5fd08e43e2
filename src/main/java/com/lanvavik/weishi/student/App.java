/*
 * Extends BaseApp for the student app. initFeatures queues message 11 on a lazily started
 * HandlerThread, whose handler checks the favorite-question zip and the share content against
 * update times kept in files. It then downloads, unzips or writes whatever the server reports as
 * new. releaseFeatures empties and quits that thread and nulls both fields, so a later
 * requestResourceUpdate builds a fresh one. The other static helpers keep per-user day stamps and
 * user-info changes in prefs, and startServices/stopServices run StudentMsgService with the cached
 * user id and token.
 */
package com.lanvavik.weishi.student;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.lanvavik.weishi.BaseApp;
import com.lanvavik.weishi.common.model.CheckMsgServiceEvent;
import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.ResourceData.ResourceInnerData;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.serverapi.entity.UserProfileEntity;
import com.lanvavik.weishi.common.serverapi.handler.GetResourceHandler;
import com.lanvavik.weishi.common.task.DownloadHandler;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.common.util.ZipExtractor;
import com.lanvavik.weishi.student.service.StudentMsgService;
import com.lanvavik.weishi.student.view.AccountSubFragment;
import com.lanvavik.weishi.student.view.MyFavoriteQuestionActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class App extends BaseApp {

    /**
     * Created together with workerHandler in startUpdateThread and quit in releaseFeatures; a null
     * workerHandler means no thread is running.
     */
    private static HandlerThread workerThread;

    private static Handler workerHandler;

    // Set by MainActivity from its layout: true when the tablet layout is in use.
    private static boolean tabletMode = false;

    private static boolean hasUpdate = false;

    public static void setTabletMode(boolean tablet) {
        tabletMode = tablet;
    }

    public static boolean isTabletMode() {
        return tabletMode;
    }

    public static void setHasUpdate(boolean update) {
        hasUpdate = update;
    }

    // days since the epoch
    public static long getCurrentDay() {

        // Integer division truncates to whole UTC days. For example, 1,700,000,000,000 ms gives
        // 1,700,000,000 s and 19675 days, the same value for every moment of that day.
        return System.currentTimeMillis() / 1000 / 86400;
        
    }
    
    
    /**
     * Marks the cached user as phone-verified and writes the serialized user back under "user".
     * commit() writes synchronously. A serialization failure is only logged, and the in-memory
     * flag stays changed.
     */
    public static void updateBindPhone() {
        
        getUserInfo().isMobileVerify = 1;
        
        try {
            prefs.edit().putString("user", serializeUserInfo(getUserInfo())).commit();
        } catch (Exception ex) {
            Logger.error("weishi_student", "update bind phone error");
        }

    }
    
    /**
     * Calls made while a handler exists reuse the one "update_resource" thread. The Handler is
     * bound to that thread's Looper, so handleMessage runs there and not on the main thread.
     */
    public static void startUpdateThread() {
        if (workerHandler == null) {
            workerThread = new HandlerThread("update_resource");
            workerThread.start();

            workerHandler = new Handler(workerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg)
                {
                    switch (msg.what)
                    {

                    // Message 11 runs both checks back to back on the worker thread, favorites
                    // first; other what values are ignored.
                    case 11:
                        checkFavoriteUpdate();
                        checkShareContentUpdate();
                        break;
                    }
                    
                }
            };
        }
    }
    
    /**
     * startUpdateThread has to run first, because workerHandler stays null until it does.
     */
    public static void requestResourceUpdate() {
        
        startUpdateThread();
        
        Message msg = workerHandler.obtainMessage(11);
        msg.sendToTarget();
    }
    
    /**
     * Sends the stored share-content time as the "AndroidShareContent" request. When the reply has
     * data, the callback saves the new time and the content text to the two paths from
     * AccountSubFragment.
     */
    static void checkShareContentUpdate() {
      
        GetResourceHandler handler = new GetResourceHandler(getContext(), new ServerCallback<ResourceInnerData>() {
            @Override
            public void onResult(ResourceInnerData data, ServerErrorEntity error) {

                // 有结果
                if (data != null && data.data != null && data.hasData) {
                    
                    // 保存更新时间
                    long updateTime = data.data.updateTime;
                    // The time and the content go through separate writers, each closed in its own
                    // finally, so a failure writing one does not skip the other.
                    File updateFile = new File (AccountSubFragment.getUpdateTimePath(getContext()));
                    FileWriter writer = null;
                    try {
                        writer = new FileWriter(updateFile);
                        writer.write(String.valueOf(updateTime));
                    } catch (Exception ex) {
                        Logger.error("weishi_student", "write update time for share error, e:" + ex.getMessage());
                    } finally {
                        if (writer != null) {
                            try {
                                writer.close();
                            } catch (Exception ex) {}
                        }
                    }
                    
                    String content = data.data.content;
                    
                    writer = null;
                    File contentFile = new File(AccountSubFragment.getContentPath(getContext()));
                    try {
                        writer = new FileWriter(contentFile);
                        writer.write(content);
                    } catch (Exception ex) {
                        Logger.error("weishi_student", "write update content for share error, e:" + ex.getMessage());
                    } finally {
                        if (writer != null) {
                            try {
                                writer.close();
                            } catch (Exception ex) {}
                        }
                    }
                    
                    
                } 
                // 无结果
                else if (data!= null) {
                     
                    // Reached for any non-null data that failed the test above, whether hasData is
                    // false or data.data is null.
                    Logger.error("weishi_student", "check resource update for share finished, has no data");
                    
                }
                // 有错误
                else if (error != null && !TextUtils.isEmpty(error.msg)){
                    Logger.error("weishi_student", "check resource update for share error, msg:" + error.msg);
                } 
                else {
                    Logger.error("weishi_student", "check resource update for share error");
                }
                
            }
        });
        
        // Stays 0 when the file is missing. An empty file makes readLine return null so that
        // parseLong throws, and non-numeric text also throws; both are caught, so 0 is sent.
        long lastUpdateTime = 0;
        File file = new File(AccountSubFragment.getUpdateTimePath(getContext()));
        if (file.exists()) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(file));
                lastUpdateTime = Long.parseLong(br.readLine());
            } catch (Exception ex) {
                Logger.error("weishi_student", "catch exception when read time file for share, e:" + ex.getMessage());
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        
        handler.requestResource("AndroidShareContent", lastUpdateTime);
    }

    /**
     * Sends the time from RESOURCE_TIME_FILE as the "FavoriteZip" request. When the reply has
     * data, its content string goes to DownloadHandler.downloadFile with the temp file "favorite"
     * as the target, and a downloaded file is unzipped on its own thread.
     */
    static void checkFavoriteUpdate() {

        GetResourceHandler handler = new GetResourceHandler(getContext(), new ServerCallback<ResourceInnerData>() {
            // 请求题目包资源
            @Override
            public void onResult(ResourceInnerData data, ServerErrorEntity error) {

                // 有结果
                if (data != null && data.data != null && data.hasData) {
                    
                    // 保存更新时间
                    final long updateTime = data.data.updateTime;
                  
                    final String content = data.data.content;

                    final File file = new File(getTempDir()+"favorite");
                    
                    DownloadHandler downloadHandler = new DownloadHandler(BaseApp.getContext(),
                            new ServerCallback<File>() {
                                @Override
                                public void onResult(File resultFile, ServerErrorEntity error) {
                                    
                                    if (resultFile == null) {
                                        Logger.error("weishi_student",
                                                "download resource for favorite error");
                                    } else {
                                        // The time is saved once the download has arrived, so a
                                        // failed download is asked for again at the next check.
                                        File updateFile = new File (MyFavoriteQuestionActivity.RESOURCE_TIME_FILE);
                                        FileWriter writer = null;
                                        try {
                                            writer = new FileWriter(updateFile);
                                            writer.write(String.valueOf(updateTime));
                                        } catch (Exception ex) {
                                            Logger.error("weishi_student", "write update time error, e:" + ex.getMessage());
                                        } finally {
                                            if (writer != null) {
                                                try {
                                                    writer.close();
                                                } catch (Exception ex) {}
                                            }
                                        }

                                        // A plain new thread does the unzip, so the download
                                        // callback returns without waiting for extraction.
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                // Each update time gets its own folder; for example,
                                                // updateTime 1234 unzips into SDCARD_BASE_URL +
                                                // "/1234/", and the trailing slash is added to the
                                                // path handed to ZipExtractor.
                                                File sdDir = new File(MyFavoriteQuestionActivity.SDCARD_BASE_URL +
                                                        "/" + updateTime);
                                                
                                                if (!sdDir.exists()) {
                                                    sdDir.mkdirs();
                                                }

                                                ZipExtractor extractor = new ZipExtractor(file.getAbsolutePath(), sdDir.getAbsolutePath() + "/");
                                                extractor.unzip();
                                                Logger.debug("weishi_student",  "unzip for favorite resource finished");
                                            }
                                        }.start();
                                    }

                                }
                            }, file);

                    downloadHandler.downloadFile(content, -1);
                    
                }
                // 无结果
                else if (data!= null && !data.hasData) {
                     
                    // Unlike the share check, this branch needs hasData false. Non-null data with
                    // a null data.data but hasData true falls through to the error branches below.
                    Logger.error("weishi_student", "check resource update for favorite finished, has no data");
                    
                }
                // 有错误
                else if (error != null && !TextUtils.isEmpty(error.msg)){
                    Logger.error("weishi_student", "check resource update for favorite error, msg:" + error.msg);
                } 
                else {
                    Logger.error("weishi_student", "check resource update for favorite error");
                }
                
            }
        });
        
        // Same fallback as the share check: a missing, empty or non-numeric time file leaves 0.
        long lastUpdateTime = 0;
        File file = new File(MyFavoriteQuestionActivity.RESOURCE_TIME_FILE);
        if (file.exists()) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(file));
                lastUpdateTime = Long.parseLong(br.readLine());
            } catch (Exception ex) {
                Logger.error("weishi_student", "catch exception when read time file, e:" + ex.getMessage());
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        
        handler.requestResource("FavoriteZip", lastUpdateTime);

    }
    
    
    /**
     * The key is userId + "_last_sign_time", e.g. user 42 reads "42_last_sign_time"; the result is
     * 0 when nothing was stored.
     */
    public static long getLastSignTime(int userId) {
        
        String key = userId + "_" + "last_sign_time";
        
        return prefs.getLong(key, 0);
        
    }
    /**
     * Stores today's getCurrentDay() value, so getLastSignTime returns a number on the same day
     * scale. The share setters below follow this pattern with their own key suffixes.
     */
    public static void setLastSignTime(int userId) {
        
        String key = userId + "_" + "last_sign_time";
        
        prefs.edit().putLong(key, getCurrentDay()).commit();
        
    }
    
    public static long getLastShareWx(int userId) {
        
        String key = userId + "_" + "last_share_wx";
        
        return prefs.getLong(key, 0);
        
    }
    public static void setLastShareWx(int userId) {
        
        String key = userId + "_" + "last_share_wx";
        
        prefs.edit().putLong(key, getCurrentDay()).commit();
        
    }
    
    public static long getLastShareQzone(int userId) {
        
        String key = userId + "_" + "last_share_qzone";
        
        return prefs.getLong(key, 0);
        
    }
    public static void setLastShareQzone(int userId) {
        
        String key = userId + "_" + "last_share_qzone";
        
        prefs.edit().putLong(key, getCurrentDay()).commit();
        
    }
    
    public static long getLastShareQqWb(int userId) {
        
        String key = userId + "_" + "last_share_qq_wb";
        
        return prefs.getLong(key, 0);
        
    }
    public static void setLastShareQqWb(int userId) {
        
        String key = userId + "_" + "last_share_qq_wb";
        
        prefs.edit().putLong(key, getCurrentDay()).commit();
        
    }

    /**
     * Returns false and changes nothing when no user is cached; otherwise it sets the open id and
     * persists it through saveUserInfoToPrefs.
     */
    public static boolean updateQqOpenId(String openId) {
        
        boolean result = false;
        
        if (getUserInfo() != null) {
            
            getUserInfo().qqOpenId = openId;

            saveUserInfoToPrefs();
            
            result = true;
        }
        
        return result;
        
    }


	@Override
	protected void initFeatures() {
        requestResourceUpdate();

	}

	@Override
	protected void releaseFeatures() {

		// removeCallbacksAndMessages(null) drops any queued message 11 before the Looper quits,
		// and nulling both fields lets startUpdateThread create a new thread later.
		if (workerHandler != null) {

			workerHandler.removeCallbacksAndMessages(null);
			workerThread.quit();
			workerThread = null;
			workerHandler = null;
		}

	}


    @Override
    protected void startServices() {

        // Starts the service only when a user is cached, passing the user id as "username" and the
        // token as "passwd".
        if (getUserInfo() != null) {
            Intent intent = new Intent(this, StudentMsgService.class);
            intent.putExtra("username", getUserInfo().userId);
            intent.putExtra("passwd", getUserInfo().token);
            startService(intent);
        }
        
    }

    @Override
    protected void stopServices() {
        
        // stopService matches on the component alone, so no extras are needed.
        Intent intent = new Intent(this, StudentMsgService.class);
        stopService(intent);
        
    }
    
   

    /**
     * A CheckMsgServiceEvent re-runs startServices. startService on a StudentMsgService that is
     * already running delivers the new intent to it and does not create a second instance.
     */
    public void onEventBackgroundThread(CheckMsgServiceEvent event){
        
        Logger.debug("weishi_student", "receive CheckMsgServiceEvent");
        
        startServices();
    }


    @Override
    protected void onUserProfileLoaded(UserProfileEntity data) {
        
    }
}
