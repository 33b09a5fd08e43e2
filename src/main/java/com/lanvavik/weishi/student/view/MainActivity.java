/*
 * Hosts the student main screen in one of two layouts, chosen by whether activity_main contains
 * main_content. The tablet layout has a menu fragment that acts as MenuListener, with content
 * fragments swapped by switchContent. The phone layout has a drawer list and a MainTabsFragment.
 * onCreate also starts Umeng update checks, feedback sync, ShareSDK and EventCenter registration,
 * and onDestroy undoes the paired ones. The screen finishes on exit events and on logout events
 * with flag true, and shows toasts on login failures. Menu choices from the drawer or the tablet
 * menu go through selectMenuItem, which opens secondary screens or confirms exit.
 */
package com.lanvavik.weishi.student.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.lanvavik.weishi.common.model.EventCenter;
import com.lanvavik.weishi.common.model.ExistAppEvent;
import com.lanvavik.weishi.common.model.LoginFailEvent;
import com.lanvavik.weishi.common.model.LogoutEvent;
import com.lanvavik.weishi.common.model.OtherDeviceLoginEvent;
import com.lanvavik.weishi.common.model.UpdateEvent;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.common.util.NetworkUtils;
import com.lanvavik.weishi.common.util.UpdateUtils;
import com.lanvavik.weishi.common.xmpp.CallExtension;
import com.lanvavik.weishi.student.App;
import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.student.service.StudentMsgService;
import com.lanvavik.weishi.student.view.adapter.IconAdapter;
import com.lanvavik.weishi.student.view.model.MenuItem;
import com.lanvavik.weishi.student.view.listener.DrawerCallback;
import com.lanvavik.weishi.student.view.listener.MenuListener;
import com.lanvavik.weishi.ui.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** 学生侧主界面 */
public class MainActivity extends android.support.v7.app.AppCompatActivity implements DrawerCallback {

    /**
     * Assigned only in the tablet layout; switchContent writes the chosen title into it.
     */
    private TextView titleView;
    // 侧边栏
    private DrawerLayout drawerLayout;
    /**
     * Both this and drawerLayout are set only in the phone layout and stay null on a tablet, which
     * selectMenuItem checks.
     */
    private ListView menuListView;
    // 手机模式下的主界面Fragment
    private MainTabsFragment menuFragment = null;
    // 平板模式下的菜单监听
    private MenuListener menuListener;
    /**
     * The fragment now shown in main_content; switchContent hides it when another is switched in.
     */
    private Fragment currentFragment;

    /**
     * Does nothing for a null fragment or for the one already current. Adding into main_content is
     * skipped when content.isAdded() is true, and currentFragment is updated last.
     */
    @Override
    public void switchContent(String title, Fragment content) {
        if (content != null && currentFragment != content) {
            android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (currentFragment != null) {
                // Hiding rather than removing keeps earlier fragments added, so showing one again
                // skips the add and keeps its state.
                ft.hide(currentFragment);
            }
            if (!content.isAdded()) {
                ft.add(R.id.main_content, content);
            }
            titleView.setText(title);
            ft.show(content).commit();
            currentFragment = content;
        }
    }

    // 切换侧边栏的打开与收起
    public void toggleDrawer() {
        // The list view serves as the drawer's child view, so this works only in the phone layout,
        // where both are set.
        if (drawerLayout.isDrawerOpen(menuListView)) {
            drawerLayout.closeDrawer(menuListView);
        } else {
            drawerLayout.openDrawer(menuListView);
        }
    }

    @Override
    public MenuListener getMenuCallback() {
        return menuListener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // On a tablet the menu listener may handle back for the current fragment; when it returns
        // true the activity stays open.
        if (App.isTabletMode()) {
            if (menuListener != null) {
                if (menuListener.onBackPressed(currentFragment)) {
                    return;
                }
            }
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        App.retainLogin();

        setContentView(R.layout.activity_main);
        if (findViewById(R.id.main_content) != null) {
            // App's tablet flag follows the layout resource picked for the device, and
            // onBackPressed reads it.
            App.setTabletMode(true);
            // 平板模式
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            titleView = (TextView) findViewById(R.id.title_text);
            // The fragment declared in menu_content must implement MenuListener; otherwise the
            // cast fails, and the exception is logged and thrown again out of onCreate.
            Fragment menuFragment = getSupportFragmentManager().findFragmentById(R.id.menu_content);
            try {
                menuListener = ((MenuListener) menuFragment);
            } catch (ClassCastException e) {
                Logger.error("MainActivity", "activity not implement listener for menu click");
                throw new ClassCastException(
                        "MainActivity must implement OnMenuClickListener and OnMenuBackPressedListener");
            }
        } else {
            App.setTabletMode(false);
            drawerLayout = (DrawerLayout) findViewById(R.id.student_main_drawer_layout);
            menuListView = (ListView) findViewById(R.id.student_main_left_drawer);
            // On API levels below 11 the action bar is hidden.
            if (android.os.Build.VERSION.SDK_INT < 11) {
                getSupportActionBar().hide();
            }
            // Exactly six entries are taken, indexed 0 to 5 to match the cases in selectMenuItem;
            // the array needs at least six items or items[5] throws.
            String[] items = getResources().getStringArray(R.array.student_menu_arr);
            ArrayList<MenuItem> actions = new ArrayList<MenuItem>();
            int index = 0;
            actions.add(new MenuItem(index++, items[0]));
            actions.add(new MenuItem(index++, items[1]));
            actions.add(new MenuItem(index++, items[2]));
            actions.add(new MenuItem(index++, items[3]));
            actions.add(new MenuItem(index++, items[4]));
            actions.add(new MenuItem(index++, items[5]));
            IconAdapter adapter = new IconAdapter(this, actions);
            menuListView.setAdapter(adapter);

            menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    selectMenuItem(position);
                }
            });
            // The field starts null, so each creation in the phone layout places a new
            // MainTabsFragment in shadow_content and then selects page 0.
            if (menuFragment == null) {
                menuFragment = new MainTabsFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.shadow_content, menuFragment).commit();
            }
            // 默认显示第一页
            menuFragment.selectPage(0);
        }
        // 网络状态检测
        if (!NetworkUtils.isConnected()) {
            ToastUtils.show(this, R.string.network_check_state_disconnect_hint);
        }
        // 自动更新
        UmengUpdateAgent.setUpdateOnlyWifi(true);
        MobclickAgent.updateOnlineConfig(this);
        // When online config arrives, a forceUpdate value that UpdateUtils judges forcing starts a
        // silent update; a missing key throws JSONException, which is only logged.
        MobclickAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener() {

            @Override
            public void onDataReceived(JSONObject data) {
                if (data == null)
                    return;
                try {
                    String configValue = data.getString("forceUpdate");
                    if (UpdateUtils.isForceUpdate(MainActivity.this, configValue)) {
                        UmengUpdateAgent.silentUpdate(getApplication());
                    }
                } catch (JSONException e) {
                    Logger.errorWithException("MainActivity", "get data from online config error ", e);
                } catch (Exception e) {
                    Logger.errorWithException("MainActivity", "get data from online config error ", e);
                }
            }

        });
        UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {

            @Override
            public void OnDownloadStart() {
                Logger.debug("MainActivity", "OnDownloadStart");
            }

            @Override
            public void OnDownloadUpdate(int progress) {
                Logger.debug("MainActivity", "OnDownloadUpdate");
            }

            @Override
            public void OnDownloadEnd(int result, String file) {
                // Result 1 counts as success, and the downloaded file is handed to an ACTION_VIEW
                // intent with the package-archive MIME type to install it.
                if (result == 1) {
                    Logger.debug("MainActivity", "OnDownloadEnd success, file:" + file);
                    // 下载成功
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(file)), "application/vnd.android.package-archive");
                    startActivity(intent);
                } else {
                    Logger.debug("MainActivity", "OnDownloadEnd failed");
                }
            }
        });
        // Created on the main thread, so the delayed update events and the five-second check run
        // there.
        final Handler handler = new Handler();
        // 初始化更新
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                // Status 0 sets hasUpdate true and status 1 sets it false; each posts a matching
                // UpdateEvent two seconds later, and other statuses change nothing.
                switch (updateStatus) {
                case 0:
                    App.setHasUpdate(true);
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            EventCenter.post(new UpdateEvent(true));
                        }
                    }, 2000);
                    break;
                case 1:
                    App.setHasUpdate(false);
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            EventCenter.post(new UpdateEvent(false));
                        }
                    }, 2000);
                    break;
                default:
                    break;
                }
            }
        });
        // 强制更新
        UmengUpdateAgent.forceUpdate(this);
        // Five seconds after creation the cached forceUpdate parameter decides between a silent
        // update and a normal update prompt. The online-config listener above can also start a
        // silent update.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                String configValue = MobclickAgent.getConfigParams(MainActivity.this, "forceUpdate");
                if (UpdateUtils.isForceUpdate(MainActivity.this, configValue)) {
                    UmengUpdateAgent.silentUpdate(getApplication());
                } else {
                    UmengUpdateAgent.update(getApplication());
                }
            }
        }, 5 * 1000);

        // 意见反馈
        com.umeng.fb.FeedbackAgent agent = new com.umeng.fb.FeedbackAgent(this);
        agent.sync();
        ShareSDK.initSDK(this);
        // Paired with unregister in onDestroy, as are ShareSDK init and stop and App.retainLogin
        // and releaseLogin.
        EventCenter.register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistered first, so no event reaches the activity while the SDK and login references
        // are being released.
        EventCenter.unregister(this);
        ShareSDK.stopSDK(this);
        App.releaseLogin();
        super.onDestroy();
    }

    public void onEventMainThread(ExistAppEvent event) {
        // 收到退出消息
        finish();
    }

    public void onEventMainThread(LoginFailEvent msg) {
        // 如果是异地登陆
        if (msg instanceof OtherDeviceLoginEvent) {
            ToastUtils.show(this, getString(R.string.login_with_other_device));

        } else {
            // 登陆失败
            ToastUtils.show(this, getString(R.string.login_other_fail_hint));
        }
    }

    public void onEventMainThread(LogoutEvent event) {
        Logger.debug("MainActivity", "receive user logout event, value:" + event.flag);
        // Only a true flag finishes the screen.
        if (event.flag) {
            // 注销
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls return the newest one rather than
        // the launch intent.
        setIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Umeng analytics session tracking is paired across onPause and onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start takes a loading reference, which onStop releases, and a second later shows
        // any pending incoming call.
        App.retainLoading();
        // 延迟显示未处理的来电
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Returns null when no call is waiting, and then nothing is shown.
                CallExtension call = StudentMsgService.getPendingCall();
                if (call != null) {
                    StudentMsgService.showIncomingCall(MainActivity.this, call);
                }
            }
        }, 1 * 1000);
    }

    @Override
    protected void onStop() {
        // Mirrors App.retainLoading in onStart.
        App.releaseLoading();
        super.onStop();
    }

    // ListView 监听
    void selectMenuItem(int position) {
        // Called from the drawer list's click listener and, on a tablet (no drawer list, so the
        // position is the entry itself), from the tablet menu. The drawer closes before the chosen
        // screen opens.
        if (null != menuListView) {
            menuListView.setItemChecked(position, true);
        }
        if (null != drawerLayout) {
            drawerLayout.closeDrawer(menuListView);
        }
        // In the phone layout the case comes from the adapter's item id at the clicked position
        // rather than from the raw position.
        switch (null != menuListView ? (int) menuListView.getItemIdAtPosition(position) : position) {
        case 0:
            MobclickAgent.onEvent(this, "menu", "equation");
            startActivity(new Intent(this, EquationActivity.class));
            break;
        // 帮助说明
        case 1:
            MobclickAgent.onEvent(this, "menu", "help");
            startActivity(new Intent(this, HelpActivity.class));
            break;
        // 关于我们
        case 2:
            MobclickAgent.onEvent(this, "menu", "about");
            startActivity(new Intent(this, AboutActivity.class));
            break;
        // 其他软件
        case 3:
            MobclickAgent.onEvent(this, "menu", "soft");
            startActivity(new Intent(this, OtherSoftWareActivity.class));
            break;
        // 新手引导
        case 4:
            MobclickAgent.onEvent(this, "menu", "guid");
            startActivity(new Intent(this, GuidActivity.class));
            break;
        // 退出
        case 5:
            MobclickAgent.onEvent(this, "menu", "exit");
            // Exit needs confirmation; the negative button does nothing beyond closing the dialog.
            new AlertDialog.Builder(this).setTitle(this.getString(R.string.dialog_exit_hint))
                    .setMessage(this.getString(R.string.exit_default_hint))
                    .setPositiveButton(this.getString(R.string.to_exit), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // This screen finishes, then ExistAppEvent reaches every registered
                            // subscriber, including this class's own handler.
                            MainActivity.this.finish();
                            // 发送退出消息
                            EventCenter.post(new ExistAppEvent());
                        }
                    })
                    .setNegativeButton(this.getString(R.string.cancel_str), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).show();
            break;
        default:
            break;
        }
    }
}
