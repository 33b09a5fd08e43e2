/*
 * Displays the signed-in user's account page and runs the daily reward flow. onCreate builds
 * per-platform lists of share texts from a resource array plus an optional cached content file,
 * and sets up the score and message handlers. onActivityCreated binds the views, and onResume and
 * login-conflict events call refreshAccountInfo, which fills the user fields and sets each action
 * button pending or available by comparing stored day values with the current day. A share goes
 * through ShareSDK, whose listener posts to messageHandler, which on success requests a score and
 * records the day; sign-in requests its score directly. After a reward, promptMissingStep points
 * the user to the next action still open today.
 */
package com.lanvavik.weishi.student.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lanvavik.weishi.AppConfig;
import com.lanvavik.weishi.common.model.EventCenter;
import com.lanvavik.weishi.common.model.LoginConflictEvent;
import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.ScoreEntity;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.serverapi.handler.GetScoreHandler;
import com.lanvavik.weishi.common.task.DownloadHandler;
import com.lanvavik.weishi.common.util.FileCache;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.student.App;
import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.ui.activity.BaseFragment;
import com.lanvavik.weishi.ui.dialog.DialogBuilder;
import com.lanvavik.weishi.ui.dialog.LoadingDialog;
import com.lanvavik.weishi.ui.dialog.LoadingState;
import com.lanvavik.weishi.ui.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Account page. It shows nickname, money, coins and avatar, and offers sign-in, three share
 * buttons and phone binding, each of which earns a score. An action counts as done when its stored
 * value for the user equals App.getCurrentDay(); done actions are shown as pending and get no
 * click listener.
 */
public class AccountSubFragment extends BaseFragment implements View.OnClickListener {
    /**
     * user info
     */
    TextView nicknameView;
    /**
     * Shows money and coins through the user_coins format string; it is updated locally after a
     * reward or payment, before App.updateUserInfo is called.
     */
    TextView coinsView;
    ImageView avatarView;
    /**
     * Button of the share whose completion was last reported through message 3. The shared
     * scoreRequest callback reads it to mark that button pending, so it must be set before the
     * score result arrives.
     */
    TextView lastShareButton;

    /**
     * sign button
     */
    TextView signButton;

    /**
     * bind button
     */
    TextView bindPhoneButton;

    /**
     * share button
     */
    TextView qzoneShareButton;
    TextView qweiboShareButton;
    TextView weixinShareButton;
    /**
     * Score requester shared by the three share platforms. One callback serves all three and tells
     * them apart only through lastShareButton; sign-in builds its own requester in onClick.
     */
    GetScoreHandler scoreRequest;
    /**
     * Created in onCreate, so it is bound to the main thread's looper; the ShareSDK listeners and
     * the delayed nickname retry send to it. Message codes: 1 cancelled, 2 failed, 3 share
     * completed with the button as obj, 4 nickname retry.
     */
    Handler messageHandler;

    /**
     * One loading dialog reused for every request; each path that shows it dismisses it in its
     * result callback or message case.
     */
    LoadingDialog loadingIndicator = LoadingDialog.newInstance();
    LoadingState submitGuard = new LoadingState();

    /**
     * Raw lists of ItemInfo entries per platform, filled in onCreate. onClick picks one at random,
     * so each platform's list must hold at least one entry, since Random.nextInt(0) throws.
     */
    private ArrayList qzoneShares;
    private ArrayList qweiboShares;
    private ArrayList weixinShares;
    /**
     * Root directory for share data, resolved once when the class is loaded.
     */
    public static final String shareDir = App.getResourcePath("share");

    /**
     * Joins shareDir, the app's directory name and a slash, makes sure that directory exists, and
     * returns the path of the updatetime file inside it.
     */
    public static String getUpdateTimePath(Context context) {
    	String path = shareDir + AppConfig.getDirName(context) + "/";
    	App.ensureDir(path);
    	return path + "updatetime";
    }
    
    /**
     * Same directory as getUpdateTimePath but returns the content file path; onCreate reads extra
     * share texts from that file when it exists.
     */
    public static String getContentPath(Context context) {
    	String path = shareDir + AppConfig.getDirName(context) + "/";
    	App.ensureDir(path);
    	return path + "content";
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	Logger.debug("MyAccountSubFragment", "onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View contentView = inflater.inflate(R.layout.myaccount_subfragment, container, false);
        return contentView;
    }

    @Override
    protected String getPageName() {
        // Also used as the tag under which loadingIndicator is shown.
        return "MyAccountSubFragment";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result returns here for every request code, so the default branch never
        // passes cancellations to super.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        switch(requestCode) {
            // 405 is the phone-binding request from onClick, possibly started through the parent
            // fragment. Result code 1 reports failure; any other code besides OK and cancel is
            // ignored.
            case 405:
                if (resultCode == Activity.RESULT_OK) {
                	App.updateBindPhone();
                	// A finished binding counts as a completed step, so the next open action is
                	// offered; the fixed value 3 is the reward formatted into that prompt.
                	promptMissingStep(3);
                } else if (resultCode == 1) {
                    ToastUtils.show(getActivity(), getString(R.string.phone_bind_fail));
                }
                break;
                
            case 404:
                if (resultCode == Activity.RESULT_OK) {
                    // The shown balance is the stored money truncated to int plus the num extra,
                    // default 0: money 10.8 and num 5 shows 15. The coin count shown stays the
                    // stored one.
                    int money = (int) App.getUserInfo().money + data.getIntExtra("num", 0);
                    coinsView.setText(String.format(
                            getString(R.string.user_coins), money, App.getUserInfo().coin));
                    //更新用户信息
                    App.updateUserInfo();
                    App.refreshQiniuToken();
                } else {
                    ToastUtils.show(getActivity(), getString(R.string.pay_fail));
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
    /**
     * The original label is saved in the tag only the first time, so marking an already pending
     * button again keeps the real label instead of storing the pending text. The click listener is
     * not removed; the disabled state blocks touches.
     */
    private void markAsPending(TextView button) {
        if (button.getTag() == null) {
            button.setTag(button.getText());
        }
        button.setEnabled(false);
        button.setText(getString(R.string.share_pending));
    }

    /**
     * Reverses markAsPending and attaches this fragment as the click listener. In this class it is
     * the only place the sign, share and bind-phone buttons get a listener.
     */
    private void markAsAvailable(TextView button) {
        button.setEnabled(true);
        if (button.getTag() != null) {
            button.setText((CharSequence) button.getTag());
        }
        button.setOnClickListener(this);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lists are created fresh on each onCreate, so entries never accumulate across
        // recreations.
        qzoneShares = new ArrayList();
        qweiboShares = new ArrayList();
        weixinShares = new ArrayList();
        
        // Each resource entry has the form platform::title::summary. Entries that do not split
        // into exactly three parts are logged and skipped; a summary containing :: fails this
        // check, and so does an empty summary, because split drops trailing empty parts. Platforms
        // other than Qzone, QWeibo and Weixin are dropped silently.
        for(String share : getResources().getStringArray(R.array.share_list)) {
        	String[] es = share.split("::");
        	if (es.length != 3) {
                Logger.error("MyAccountSubFragment", "share content format error, str:" + share);
                continue;            		
        	}
        	ItemInfo info = new ItemInfo(this);
        	info.title = es[1];
        	// The summary is a format string given share_url: a summary of "Learn at %s" becomes
        	// that text with the share_url string in place of %s.
        	info.summary = String.format(es[2], getString(R.string.share_url));
        	if (es[0].equals("Qzone")) {
        		qzoneShares.add(info);
        	} else if (es[0].equals("QWeibo")) {
        		qweiboShares.add(info);
        	} else if (es[0].equals("Weixin")) {
        		weixinShares.add(info);
        	}
        }
        // Lines from the content file use the same three-part format and are added after the
        // resource entries, but their summary is used as written, with no share_url formatted in.
        File f = new File(getContentPath(getActivity()));
        if (f.exists()) {
        	FileInputStream fis = null;
        	try{
        		fis = new FileInputStream(f);
        		BufferedReader br = new BufferedReader(new InputStreamReader(fis));
        		String share = br.readLine();
        		while(share != null) {
        			String[] es = share.split("::");
    				if (es.length != 3) {
    	                Logger.error("MyAccountSubFragment", "share content format error, str:" + share);
    	                // The next line has to be read before continue, or the loop would test the
    	                // same bad line forever.
    	                share = br.readLine();
    	                continue;            		
    	        	}
    	        	ItemInfo info = new ItemInfo(this);
    	        	info.title = es[1];
    	        	info.summary = es[2];
    	        	if (es[0].equals("Qzone")) {
    	        		qzoneShares.add(info);
    	        	} else if (es[0].equals("QWeibo")) {
    	        		qweiboShares.add(info);
    	        	} else if (es[0].equals("Weixin")) {
    	        		weixinShares.add(info);
    	        	}
    				share = br.readLine();
        		}
        	} catch(FileNotFoundException e) {
        		Logger.errorWithException("MyAccountSubFragment", "file not found exception when read content for share", e);        		
        	} catch(IOException e) {
        		Logger.errorWithException("MyAccountSubFragment", "io exception when read content for share", e);
        	} finally {
        		// Closing the underlying stream is enough for the readers wrapped around it; a
        		// failure on close is ignored.
        		if (fis != null) {
        			try {
						fis.close();
					} catch (IOException e) {
					}
        		}
        	}
        }
        // On success it shows the reward, updates the displayed coins, marks lastShareButton
        // pending and offers the next open step; otherwise it shows the server's message or, when
        // there is neither result nor error, a generic failure text.
        scoreRequest = new GetScoreHandler(getActivity(), new ServerCallback() {
            @Override
            public void onResult(Object result, ServerErrorEntity error) {
                ScoreEntity resultEntity = (ScoreEntity)result;
                loadingIndicator.dismiss();

                if (resultEntity != null) {
                    ToastUtils.show(getActivity(), String.format(
                            getString(R.string.share_success), resultEntity.score));

                    // The displayed coins are the stored coins plus the reward: 20 stored and a
                    // score of 5 shows 25, while money is shown truncated to int.
                    int money = (int)App.getUserInfo().money;
                    int coin = App.getUserInfo().coin + resultEntity.score;
                    coinsView.setText(String.format(getString(R.string.user_coins), money, coin));

                    markAsPending(lastShareButton);
                    App.updateUserInfo();
                    promptMissingStep(resultEntity.score);
                } else if (error != null) {
                    ToastUtils.show(getActivity(), error.msg);
                } else {
                    ToastUtils.show(getActivity(), getString(R.string.score_share_fail));
                }
            }
        });

        messageHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        loadingIndicator.dismiss();
                        ToastUtils.show(getActivity(), getString(R.string.share_cancel));
                        break;
                    case 2:
                        loadingIndicator.dismiss();
                        // Only the Weixin error listener passes an obj, so Qzone and QWeibo errors
                        // show the client-not-found text and Weixin errors show share_fail.
                        if (msg.obj != null) {
                            ToastUtils.show(getActivity(), getString(R.string.share_fail));
                        } else {
                            ToastUtils.show(getActivity(), getString(R.string.share_client_not_found));
                        }
                        break;
                    // A finished share with obj holding the button of the platform used. The
                    // button is compared by identity to pick the request type, and the platform's
                    // share day is recorded as soon as the request is sent, before its result is
                    // known.
                    case 3:
                        submitGuard.start();
                        loadingIndicator.show(getFragmentManager(), getPageName());
                        lastShareButton = (TextView)msg.obj;
                        // 判断当前按钮，申请积分
                        if (lastShareButton == qweiboShareButton) {
                            scoreRequest.requestScoreShare(App.getUserInfo().token, "QWeibo");
                            App.setLastShareQqWb(App.getUserInfoOrDefault().userId);
                        } else if (lastShareButton == qzoneShareButton) {
                            scoreRequest.requestScoreShare(App.getUserInfo().token, "Qzone");
                            App.setLastShareQzone(App.getUserInfoOrDefault().userId);
                        } else if (lastShareButton == weixinShareButton) {
                            scoreRequest.requestScoreShare(App.getUserInfo().token, "Weixin");
                            App.setLastShareWx(App.getUserInfoOrDefault().userId);
                        }
                        break;
                    // Delayed retry from refreshAccountInfo when the username was empty; it shows
                    // whatever name is stored by then and does not retry again.
                    case 4:
                        nicknameView.setText(App.getUsername());
                        break;
                    default:
                        break;
                }
            }
        };
        // Registration happens after messageHandler and the share lists exist, so an early event
        // finds them ready. It is paired with the unregister call in onDestroy().
        EventCenter.register(this);
    }
    
    /**
     * Offers the first action not yet done, in the fixed order sign-in, Qzone, QWeibo, Weixin,
     * phone binding, with reward formatted into the dialog text. For example, if today's sign-in
     * and Qzone share are stored but not the QWeibo one, the QWeibo dialog appears. The first
     * listener clicks the matching button to start that action, the second does nothing, and when
     * all are done only the success toast is shown.
     */
    private void promptMissingStep(int reward) {
    	long now = App.getCurrentDay();
    	// Each daily check compares the current user's stored day with today's value from
    	// App.getCurrentDay.
    	if (App.getLastSignTime(App.getUserInfoOrDefault().userId) != now) {
            DialogBuilder.create(getActivity(), getString(R.string.to_sign),
                    String.format(getString(R.string.sign_reward), reward),
                    getString(R.string.cancel), getString(R.string.to), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	signButton.performClick();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();    		
    	} else if (App.getLastShareQzone(App.getUserInfoOrDefault().userId) != now) {
            DialogBuilder.create(getActivity(), getString(R.string.to_share_qzone),
                    String.format(getString(R.string.qzone_share_reward), reward),
                    getString(R.string.cancel), getString(R.string.to), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	qzoneShareButton.performClick();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
    	} else if (App.getLastShareQqWb(App.getUserInfoOrDefault().userId) != now) {
            DialogBuilder.create(getActivity(), getString(R.string.to_share_qweibo),
                    String.format(getString(R.string.qqweibo_share_reward), reward),
                    getString(R.string.cancel), getString(R.string.to), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	qweiboShareButton.performClick();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();    		
    	} else if (App.getLastShareWx(App.getUserInfoOrDefault().userId) != now) {
            DialogBuilder.create(getActivity(), getString(R.string.to_share_wx),
                    String.format(getString(R.string.wx_share_reward), reward),
                    getString(R.string.cancel), getString(R.string.to), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	weixinShareButton.performClick();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();    		
    	} else if (App.getUserInfo().isMobileVerify != 1) {
            DialogBuilder.create(getActivity(), getString(R.string.to_bind_phone),
                    String.format(getString(R.string.bind_phone_reward), reward),
                    getString(R.string.cancel), getString(R.string.to), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	bindPhoneButton.performClick();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();    		    		
    	} else {
    	    ToastUtils.show(getActivity(),
    	            String.format(getString(R.string.share_success), reward));
    	}
    }

    
    /**
     * Fills every user field and sets each action button's state. Buttons already done get no
     * listener, and buttons not done are enabled again with their original text.
     */
    public void refreshAccountInfo() {
        // An empty username is filled in two seconds later through message 4 instead of showing an
        // empty nickname now.
        if (TextUtils.isEmpty(App.getUsername())) {
            messageHandler.sendEmptyMessageDelayed(4, 2000);
        } else {
            nicknameView.setText(App.getUsername());
        }

		coinsView.setText(String.format(getString(R.string.user_coins),
				(int) App.getUserInfoOrDefault().money, App.getUserInfoOrDefault().coin));

        // An empty avatar URL leaves the image view unchanged.
        String url = App.getUserHeadPic();
        if (!TextUtils.isEmpty(url)) {
            File file = new File(App.getHeadPath(url));

            // A valid cached file is decoded directly, and a file that fails to decode falls back
            // to the default head picture.
            if (FileCache.isCacheValid(file)) {
                final Bitmap photoBmp = BitmapFactory.decodeFile(file.getPath());
                if (photoBmp != null) {
                    avatarView.setImageBitmap(photoBmp);
                } else {
                    avatarView.setImageDrawable(getResources().getDrawable(R.drawable.big_default_head));
                }
            } else {
                // Otherwise the picture is downloaded into the same cache file; the callback
                // decodes it, or shows the default picture when no file comes back or decoding
                // fails.
                DownloadHandler downloadHandler = new DownloadHandler(getActivity(),
                        new ServerCallback() {
                    @Override
                    public void onResult(Object result, ServerErrorEntity error) {
                        File file = (File)result;
                        // a failed download hands on no file
                        Bitmap photoBmp = file == null ? null : BitmapFactory.decodeFile(file.getPath());
                        if (photoBmp != null) {
                            avatarView.setImageBitmap(photoBmp);
                        } else {
                            avatarView.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.big_default_head));
                        }
                    }
                }, file);
                if (url.startsWith("http://")) {
                    downloadHandler.downloadFile(url, 5);
                } else {
                    downloadHandler.downloadFile(url, 1);
                }
            }
        }
        
        // Each daily button is pending when its stored day for the current user equals today's
        // value and available otherwise, so actions done on an earlier day reopen on the first
        // refresh after the day changes.
        long time = App.getCurrentDay();
        if (App.getLastSignTime(App.getUserInfoOrDefault().userId) == time) {
            markAsPending(signButton);
        } else {
            markAsAvailable(signButton);
        }

        if (App.getLastShareQzone(App.getUserInfoOrDefault().userId) == time) {
            markAsPending(qzoneShareButton);
        } else {
            markAsAvailable(qzoneShareButton);
        }

        if (App.getLastShareQqWb(App.getUserInfoOrDefault().userId) == time) {
            markAsPending(qweiboShareButton);
        } else {
            markAsAvailable(qweiboShareButton);
        }

        if (App.getLastShareWx(App.getUserInfoOrDefault().userId) == time) {
            markAsPending(weixinShareButton);
        } else {
            markAsAvailable(weixinShareButton);
        }
        
        // Once isMobileVerify is 1 the bind-phone button stays pending on every refresh.
        if (App.getUserInfoOrDefault().isMobileVerify == 1){
            markAsPending(bindPhoneButton);
        } else {
            markAsAvailable(bindPhoneButton);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The nickname, coins and avatar views all open the user info screen through this one
        // listener.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                startActivity(intent);
            }
        };

        nicknameView = (TextView)getView().findViewById(R.id.my_account_nickname);
        nicknameView.setOnClickListener(listener);

        coinsView = (TextView)getView().findViewById(R.id.my_account_payway);
        coinsView.setOnClickListener(listener);

        // These five buttons get their click listener only from markAsAvailable in
        // refreshAccountInfo, which runs from onResume after this method.
        signButton = (TextView)getView().findViewById(R.id.my_account_signin);
        qzoneShareButton = (TextView)getView().findViewById(R.id.my_account_qzone_share);
        qweiboShareButton = (TextView)getView().findViewById(R.id.my_account_qweibo_share);
        weixinShareButton = (TextView)getView().findViewById(R.id.my_account_weixin_share);
        bindPhoneButton = (TextView)getView().findViewById(R.id.my_account_bindPhone);
        // Menu entries are always clickable and are routed to onClick by view id.
        getView().findViewById(R.id.my_account_favorite).setOnClickListener(this);
        getView().findViewById(R.id.my_account_sysinfo).setOnClickListener(this);
        getView().findViewById(R.id.my_account_mycash).setOnClickListener(this);
        getView().findViewById(R.id.my_account_bindBtn).setOnClickListener(this);
        getView().findViewById(R.id.my_account_feedbackBtn).setOnClickListener(this);

        avatarView = (ImageView)getView().findViewById(R.id.my_account_icon);
        avatarView.setOnClickListener(listener);
    }

    @Override
    public void onClick(View v) {
        // A new Random per click picks a share text uniformly from the chosen platform's list.
        Random random = new Random();
        switch(v.getId()) {
            case R.id.my_account_mycash:
                Intent intent = new Intent(getActivity(), PayActivity.class);
                startActivityForResult(intent, 404);
                break;
            case R.id.my_account_signin:
                MobclickAgent.onEvent(getActivity(), "account", "sign");
                // Sign-in uses its own requester and callback, so it does not depend on
                // lastShareButton. Unlike the shares, its day is stored only after a successful
                // result, right before the next step is offered.
                GetScoreHandler httpHandler = new GetScoreHandler(getActivity(), new ServerCallback() {
                    @Override
                    public void onResult(Object result, ServerErrorEntity error) {
                        ScoreEntity resultEntity = (ScoreEntity)result;
                        loadingIndicator.dismiss();
                        if (resultEntity != null) {
                            ToastUtils.show(getActivity(), String.format(
                                    getString(R.string.share_success), resultEntity.score));

                            int money = (int)App.getUserInfo().money;
                            int coin = App.getUserInfo().coin + resultEntity.score;
                            coinsView.setText(String.format(getString(R.string.user_coins), money, coin));

                            markAsPending(signButton);
                            App.updateUserInfo();

                            App.setLastSignTime(App.getUserInfoOrDefault().userId);
                            promptMissingStep(resultEntity.score);
                        } else if (error != null) {
                            ToastUtils.show(getActivity(), error.msg);
                        } else {
                            ToastUtils.show(getActivity(), getString(R.string.score_sign_fail));
                        }
                    }
                });
                submitGuard.start();
                loadingIndicator.show(getFragmentManager(), getPageName());
                httpHandler.requestScoreShare(App.getUserInfo().token, "Signin");
                break;
            case R.id.my_account_qzone_share:
                MobclickAgent.onEvent(getActivity(), "account", "share_to_qzone");
                
                // Title and summary come from the same randomly chosen entry.
                int index = random.nextInt(qzoneShares.size());
                String title = ((ItemInfo)qzoneShares.get(index)).title;
                String summary = ((ItemInfo)qzoneShares.get(index)).summary;
                submitGuard.start();
                loadingIndicator.show(getFragmentManager(), getPageName());

                Platform qzone = ShareSDK.getPlatform(getActivity(), QZone.NAME);
                QZone.ShareParams qzoneSharePars = new QZone.ShareParams();
                qzoneSharePars.setTitle(title);
                qzoneSharePars.setTitleUrl(getString(R.string.share_url));
                qzoneSharePars.setText(summary);
                qzoneSharePars.setSite("示例应用");
                qzoneSharePars.setSiteUrl("http://www.share-site.example/");

                // The listener only posts messages; messageHandler does the UI work and the score
                // request on the main thread. A completed share passes the Qzone button so message
                // 3 can tell which platform finished.
                qzone.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                        messageHandler.obtainMessage(3, qzoneShareButton).sendToTarget();
                    }

                    @Override
                    public void onError(Platform platform, int action, Throwable error) {
                        Logger.errorWithException("MyAccountSubFragment", "error when share to qzone", error);
                        messageHandler.obtainMessage(2).sendToTarget();
                    }

                    @Override
                    public void onCancel(Platform platform, int action) {
                        messageHandler.obtainMessage(1).sendToTarget();
                    }
                });
                // The loading dialog shown before this call stays up until message 1 or 2, or the
                // score result, dismisses it.
                qzone.share(qzoneSharePars);
                break;
                
            case R.id.my_account_qweibo_share:
                MobclickAgent.onEvent(getActivity(), "account", "share_to_qqwb");

                // Same flow as Qzone with Tencent Weibo parameters; index, title and summary are
                // the variables declared in the Qzone case, reused here.
                index = random.nextInt(qweiboShares.size());
                title = ((ItemInfo)qweiboShares.get(index)).title;
                summary = ((ItemInfo)qweiboShares.get(index)).summary;
                submitGuard.start();
                loadingIndicator.show(getFragmentManager(), getPageName());

                Platform qweibo = ShareSDK.getPlatform(getActivity(), TencentWeibo.NAME);
                TencentWeibo.ShareParams qweiboSharePars = new TencentWeibo.ShareParams();
                qweiboSharePars.setTitle(title);
                qweiboSharePars.setTitleUrl(getString(R.string.share_url));
                qweiboSharePars.setText(summary);
                qweiboSharePars.setSite("示例应用");
                qweiboSharePars.setSiteUrl("http://www.share-site.example/");

                qweibo.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                        messageHandler.obtainMessage(3, qweiboShareButton).sendToTarget();
                    }

                    @Override
                    public void onError(Platform platform, int action, Throwable error) {
                        Logger.errorWithException("MyAccountSubFragment", "error when share to tencent weibo", error);
                        messageHandler.obtainMessage(2).sendToTarget();
                    }

                    @Override
                    public void onCancel(Platform platform, int action) {
                        messageHandler.obtainMessage(1).sendToTarget();
                    }
                });
                qweibo.share(qweiboSharePars);
                break;
            case R.id.my_account_weixin_share:
                MobclickAgent.onEvent(getActivity(), "account", "share_to_wx");
                
                // Same flow again for WeChat Moments, with a share type set and an obj passed on
                // error.
                index = random.nextInt(weixinShares.size());
                title = ((ItemInfo)weixinShares.get(index)).title;
                summary = ((ItemInfo)weixinShares.get(index)).summary;
                submitGuard.start();
                loadingIndicator.show(getFragmentManager(), getPageName());

                Platform weixin = ShareSDK.getPlatform(getActivity(), WechatMoments.NAME);
                WechatMoments.ShareParams weixinSharePars = new WechatMoments.ShareParams();
                weixinSharePars.setTitle(title);
                weixinSharePars.setTitleUrl(getString(R.string.share_url));
                weixinSharePars.setText(summary);
                weixinSharePars.setSite("示例应用");
                weixinSharePars.setSiteUrl("http://www.share-site.example/");
                weixinSharePars.setShareType(1);

                weixin.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                        messageHandler.obtainMessage(3, weixinShareButton).sendToTarget();
                    }

                    @Override
                    public void onError(Platform platform, int action, Throwable error) {
                        Logger.errorWithException("MyAccountSubFragment", "error when share to weixin", error);
                        // Passing an obj makes message 2 show share_fail instead of the
                        // client-not-found text.
                        messageHandler.obtainMessage(2, 0, 0, "weixin").sendToTarget();
                    }

                    @Override
                    public void onCancel(Platform platform, int action) {
                        messageHandler.obtainMessage(1).sendToTarget();
                    }
                });
                weixin.share(weixinSharePars);
                break;
            case R.id.my_account_favorite:
                MobclickAgent.onEvent(getActivity(), "menu", "favorite");
                startActivity(new Intent(getActivity(), MyFavoriteQuestionActivity.class));
                break;
            case R.id.my_account_sysinfo:
                MobclickAgent.onEvent(getActivity(), "menu", "system_msg");
                startActivity(new Intent(getActivity(), SystemNofitiesActivity.class));
                break;
            case R.id.my_account_bindBtn:
                MobclickAgent.onEvent(getActivity(), "menu", "bind_wx");
                Intent loginIntent;
                // Without user info, a toast asks the user to log in and the login screen opens
                // instead of Weixin binding.
                if(App.hasUserInfo()) {
                    loginIntent = new Intent(getActivity(), BindWeixinActivity.class);
                } else {
                    ToastUtils.show(getActivity(), getString(R.string.please_login));
                    loginIntent = new Intent(getActivity(), LoginActivity.class);
                }
                startActivity(loginIntent);
                break;
            case R.id.my_account_feedbackBtn:
                MobclickAgent.onEvent(getActivity(), "menu", "feedback");
                FeedbackAgent feedbackAgent = new FeedbackAgent(getActivity());
                feedbackAgent.startFeedbackActivity();
                break;
            case R.id.my_account_bindPhone:
    	        MobclickAgent.onEvent(getActivity(), "account", "bind_phone");
            	// When this fragment is nested, the request is started from the parent fragment,
            	// whose onActivityResult hands the 405 result on to this fragment.
            	Intent ii = new Intent(getActivity(), BindPhoneActivity.class);
            	if (getParentFragment() != null)
            		getParentFragment().startActivityForResult(ii, 405);
            	else
            		startActivityForResult(ii, 405);
            	break;
            default:
                break;
        }
    }

    /**
     * Refreshes the page only when the event's flag is set; otherwise the event is just logged.
     */
    public void onEventMainThread(LoginConflictEvent event) {
        Logger.debug("MyAccountSubFragment", "receive user login conflict event");
        if (event.flag) {
            refreshAccountInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MyAccountSubFragment");
        // Without user info no refresh happens, so the views keep their layout defaults or earlier
        // values and the action buttons may have no listener yet.
        if (App.hasUserInfo()) {
            refreshAccountInfo();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyAccountSubFragment");
    }

    @Override
    public void onDestroy() {
        // After this call, login-conflict events no longer reach refreshAccountInfo on this
        // destroyed fragment.
        EventCenter.unregister(this);
        super.onDestroy();
    }
}
