/*
 * Shows the signed-in student's profile (name, grade, school, avatar, balance, coin) and lets the
 * user edit it, bind a QQ account or log out. onActivityCreated wires the views, sets what is
 * visible from the register/fullfill flags, and then either fetches the profile from the server or
 * starts a blank one when registering. The grade dropdown, school picker and avatar crop each
 * change editingProfile and set profileChanged. The edit buttons call submitProfile, which uploads
 * the avatar first when picChanged is set and then posts the profile. Every request shares one
 * LoadingDialog and one LoadingState: it resets the state and shows the dialog, and the callbacks
 * dismiss the dialog and, where checked, drop results after the user cancels.
 */
package com.lanvavik.weishi.student.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavik.weishi.common.model.EventCenter;
import com.lanvavik.weishi.common.model.IntValue;
import com.lanvavik.weishi.common.model.LogoutEvent;
import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.serverapi.entity.UserInfoEntity;
import com.lanvavik.weishi.common.serverapi.entity.UserProfileEntity;
import com.lanvavik.weishi.common.serverapi.handler.BindQqHandler;
import com.lanvavik.weishi.common.serverapi.handler.EditUserProfileHandler;
import com.lanvavik.weishi.common.serverapi.handler.GetUserProfileHandler;
import com.lanvavik.weishi.common.serverapi.handler.LogoutHandler;
import com.lanvavik.weishi.common.task.DownloadHandler;
import com.lanvavik.weishi.common.task.TransferListener;
import com.lanvavik.weishi.common.task.UploadTask;
import com.lanvavik.weishi.common.util.FileCache;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.student.App;
import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.student.login.LoginCallback;
import com.lanvavik.weishi.student.login.QqLogin;
import com.lanvavik.weishi.ui.activity.BaseFragment;
import com.lanvavik.weishi.ui.activity.CropImageActivity;
import com.lanvavik.weishi.ui.activity.SelectSchoolActivity;
import com.lanvavik.weishi.ui.dialog.LoadingDialog;
import com.lanvavik.weishi.ui.dialog.LoadingState;
import com.lanvavik.weishi.ui.util.ToastUtils;
import com.lanvavik.weishi.ui.widget.DropdownPopup;
import com.lanvavik.weishi.ui.widget.GradeSelectListener;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class UserInfoFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "UserInfoFragment";

    /**
     * Request codes for startActivityForResult. REQUEST_PAY is shared by the pay and exchange
     * screens, so both results are handled the same way.
     */
    private static final int REQUEST_PICTURE = 2;
    private static final int REQUEST_SCHOOL = 3;
    private static final int REQUEST_PAY = 4;
    /**
     * Bundle keys that keep imageUri and the two change flags across recreation.
     */
    private static final String KEY_IMAGE_URI = "imageuri";
    private static final String KEY_CHANGE_PIC = "changePic";
    private static final String KEY_CHANGE_PROFILE = "isChangeProfile";

    /**
     * One dialog and one state object serve every server call. The state's cancel flag lets late
     * callbacks return without touching the UI.
     */
    LoadingDialog dialogHelper = LoadingDialog.newInstance();
    LoadingState requestState = new LoadingState();

    /**
     * Taken from App in onCreate and set to null after a confirmed logout. The profile fetch, bind
     * and submit calls read its token and userId.
     */
    UserInfoEntity userInfo;

    /**
     * The profile last shown by showProfile. onResume reads its balance and coin.
     */
    private UserProfileEntity profile;
    /**
     * The profile that gets edited and submitted. It is null while the fetch is pending or after
     * it fails, and the grade callback and edit buttons then do nothing useful.
     */
    UserProfileEntity editingProfile;
    /**
     * File URI of the temporary avatar image given to the crop screen. It is decoded on return and
     * uploaded on submit.
     */
    private Uri imageUri;
    private boolean picChanged = false;
    boolean profileChanged = false;

    ImageView avatarView;
    private TextView nameView;
    TextView gradeView;
    private TextView schoolView;
    private TextView balanceView;
    private TextView coinView;

    View qqBindButton;
    TextView qqBindText;

    private View gradeAnchor;
    private List<String> gradeOptions;
    private GradeSelectListener gradeCallback;

    // flag
    private boolean registering;
    boolean fullfilled;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView");
        // Views are looked up later, in onActivityCreated, through getView().
        View v = inflater.inflate(R.layout.fr_userinfo, container, false);
        return v;
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any cancelled result returns here, before the switch. The failure toasts below therefore
        // appear only for other non-OK codes.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        switch (requestCode) {
            case REQUEST_PICTURE:
                if (resultCode != Activity.RESULT_OK) {
                    ToastUtils.show(getActivity(), getString(R.string.pick_image_error));
                    Logger.error(TAG, "pick or take picture error, e:"
                            + requestCode + ":" + resultCode);
                    break;
                }

                // Reads the cropped image from the path onClick chose before launching the crop
                // screen. Setting both flags makes the next submit upload this file first.
                Bitmap b = BitmapFactory.decodeFile(imageUri.getPath());
                avatarView.setImageBitmap(b);
                profileChanged = true;
                picChanged = true;
                break;

            case REQUEST_SCHOOL:
                if (resultCode != Activity.RESULT_OK) {
                    ToastUtils.show(getActivity(), getString(R.string.fail_select_school));
                } else {
                    // The school picker returns ids and names as extras. All eight are copied into
                    // editingProfile before the label is rebuilt.
                    Bundle extras = data.getExtras();
                    editingProfile.provinceId = (extras.getInt("provinceId"));
                    editingProfile.cityId = (extras.getInt("cityId"));
                    editingProfile.areaId = (extras.getInt("areaId"));
                    editingProfile.schoolId = (extras.getInt("schoolId"));

                    editingProfile.provinceName = extras.getString("provinceName");
                    editingProfile.cityName = extras.getString("cityName");
                    editingProfile.areaName = extras.getString("areaName");
                    editingProfile.schoolName = extras.getString("schoolName");

                    // The province name is added only when provinceId is non-zero. For example,
                    // province 0 with city A, area B and school C gives "A B C", while province 12
                    // named P gives "P A B C".
                    String name = "";
                    if(editingProfile.provinceId != 0) {
                        name = editingProfile.provinceName + " ";
                    }
                    name = name + editingProfile.cityName + " " +
                            editingProfile.areaName + " " + editingProfile.schoolName;
                    String old = schoolView.getText() == null ?
                            "" : schoolView.getText().toString();
                    // Only a different label marks the profile dirty. Picking the same school
                    // again leaves profileChanged as it was.
                    if (!name.equals(old)) {
                        profileChanged = true;
                        schoolView.setText(name);
                    }
                }
                break;

            case REQUEST_PAY:
                if (resultCode != Activity.RESULT_OK) {
                    ToastUtils.show(getActivity(), getString(R.string.fail_exchange_coin));
                } else if (editingProfile != null) {
                    // A missing "num" extra adds 0. For example, balance 10 with num 5 shows 15.
                    // In the fetched case editingProfile is the same object as profile, so
                    // onResume shows the new value too.
                    int exchange = data.getIntExtra("num", 0);
                    editingProfile.balance += exchange;
                    balanceView.setText(String.format(getString(R.string.money), String.valueOf(editingProfile.balance)));
                }
                break;

            default:
                // Request codes this fragment did not start are passed to the base class.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A snapshot taken at creation. The rest of the fragment reads this field, not App.
        userInfo = App.getUserInfo();

        // The grade labels are copied into a list for DropdownPopup.
        gradeOptions = new LinkedList<>();
        String[] grades = App.getGradeNames();
        Collections.addAll(gradeOptions, grades);
        // Label and value are both the raw grade text, so editingProfile.grade briefly holds a
        // label. submitProfile replaces it with the numeric id before sending.
        gradeCallback = new GradeSelectListener() {
            @Override
            public String getLabel(String text) {
                return text;
            }

            @Override
			public String getValue(String text) {
                return text;
            }

			@Override
			public void onSelected(String text, String value, Object attrs) {
                // Selections are ignored until a profile exists, that is, after the fetch succeeds
                // or in registration mode.
                if (editingProfile == null) {
                    return;
                }
                String old = gradeView.getText() == null ? "" :
                        gradeView.getText().toString();
                // Only a different label marks the profile dirty, but the text and value are
                // written either way.
                if (!text.equals(old)) {
                    profileChanged = true;
                }
                gradeView.setText(text);
                editingProfile.grade = value;
            }

		};

        // Restores what onSaveInstanceState stored, so a crop result or unsaved edits survive the
        // activity being recreated while the crop screen is open.
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString(KEY_IMAGE_URI);
            if (!TextUtils.isEmpty(path)) {
                imageUri = Uri.parse(path);
            }
            picChanged = savedInstanceState.getBoolean(KEY_CHANGE_PIC, false);
            profileChanged = savedInstanceState.getBoolean(KEY_CHANGE_PROFILE, false);
        }
    }

    /**
     * Sets both flags directly. onActivityCreated overwrites them whenever the fragment has
     * arguments.
     */
    public void setFlags(boolean register, boolean fullfill) {
        registering = register;
        fullfilled = fullfill;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registering forces fullfilled to true, so the registration screen always hides the
        // account controls.
        if (getArguments() != null) {
            fullfilled = getArguments().getBoolean("fullfill", false);
            registering = getArguments().getBoolean("register", false);
            if (registering) {
                fullfilled = true;
            }
        }

        avatarView = (ImageView) getView().findViewById(
                R.id.view_user_info_avatar);
        avatarView.setOnClickListener(this);
        qqBindButton = getView().findViewById(R.id.button_bind_qq);
        qqBindButton.setOnClickListener(this);
        qqBindText = (TextView) getView().findViewById(R.id.qq_bind_info);
        Button gotoAnswerButton = (Button)getView().findViewById(R.id.button_edit_goto_answer);
        gotoAnswerButton.setOnClickListener(this);
        getView().findViewById(R.id.button_edit_user_info).setOnClickListener(this);
        Button logoutButton = (Button)getView().findViewById(R.id.button_logout);
        logoutButton.setOnClickListener(this);
        nameView = (TextView) getView().findViewById(
                R.id.view_user_info_name);
        balanceView = (TextView) getView().findViewById(
                R.id.view_userinfo_balance);
        coinView = (TextView) getView().findViewById(
                R.id.view_userinfo_coin);
        gradeAnchor = getView().findViewById(R.id.layout_user_info_grade);
        gradeView = (TextView) getView().findViewById(
                R.id.view_user_info_grade);
        gradeView.setOnClickListener(this);
        schoolView = (TextView) getView().findViewById(
                R.id.view_user_info_school);
        schoolView.setOnClickListener(this);
        View pay = getView().findViewById(R.id.view_user_info_pay);
        pay.setOnClickListener(this);
        View exchange = getView().findViewById(R.id.view_user_info_exchange);
        exchange.setOnClickListener(this);
        View details = getView().findViewById(R.id.view_user_info_details);
        details.setOnClickListener(this);

        balanceView.setHint(String.format(getString(R.string.money), "0"));
        coinView.setHint(String.format(getString(R.string.coin), "0"));

        // Account controls appear only outside the fill-in flow. The QQ button is disabled when
        // the stored user already has a QQ openId.
        if (!fullfilled) {
            if (userInfo != null && userInfo.qqOpenId != null) {
                qqBindText.setText(getString(R.string.qq_account_bind));
                qqBindButton.setEnabled(false);
            } else {
                qqBindText.setText(getString(R.string.qq_account_unbind));
                qqBindButton.setEnabled(true);
            }
            qqBindButton.setVisibility(View.VISIBLE);
            pay.setVisibility(View.VISIBLE);
            exchange.setVisibility(View.VISIBLE);
            details.setVisibility(View.VISIBLE);
            logoutButton.setVisibility(View.VISIBLE);
        } else {
            qqBindButton.setVisibility(View.GONE);
            pay.setVisibility(View.GONE);
            exchange.setVisibility(View.GONE);
            details.setVisibility(View.GONE);
            logoutButton.setVisibility(View.GONE);
        }

        if (!registering) {
            // get profile
            requestState.reset();
            dialogHelper.show(getActivity().getSupportFragmentManager(),
                    getPageName(), requestState);
            GetUserProfileHandler handler = new GetUserProfileHandler(
                    getActivity(), new ServerCallback<UserProfileEntity>() {
                        @Override
                        public void onResult(UserProfileEntity p,
                                ServerErrorEntity err) {
                            dialogHelper.dismiss();
                            // The dialog is dismissed first, then a result that arrives after the
                            // user cancelled is dropped.
                            if (requestState.isCanceled()) {
                                return;
                            }
                            if (p != null) {
                                // A blank name or avatar from the server is filled with the
                                // locally stored username or head picture before display.
                                if (TextUtils.isEmpty(p.name)) {
                                    p.name = App.getUsername();
                                }
                                if (TextUtils.isEmpty(p.avatar)) {
                                    p.avatar = App.getUserHeadPic();
                                }
                                // editingProfile and profile (set inside showProfile) become the
                                // same object, so later edits to one are seen through the other.
                                editingProfile = p;
                                showProfile(p);
                            } else {
                                // With no profile, the edit buttons show a network error instead
                                // of submitting. The server's message is preferred over the
                                // generic one.
                                editingProfile = null;
                                if (err != null) {
                                    ToastUtils.show(getActivity(),err.msg);
                                } else {
                                    ToastUtils.show(getActivity(),getString(R.string.network_error));
                                }
                            }
                        }
                    });
            // userInfo must be non-null here. Both its userId and token are sent.
            handler.getUserProfile(userInfo.userId, userInfo.token);
        } else {
            // In registration there is nothing to fetch, so a blank profile holding only the
            // userId is edited and submitted.
            editingProfile = new UserProfileEntity();
            editingProfile.userId = userInfo.userId;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes balance and coin on each resume, such as after the pay or details screens.
        // Before a profile loads, the "0" hints stay visible.
        if (profile != null) {
            // update balance and coin
            balanceView.setText(String.format(getString(R.string.money),
                    String.valueOf(profile.balance)));
            coinView.setText(String.format(getString(R.string.coin),
                    String.valueOf(profile.coin)));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The URI is stored as a string and parsed again in onCreate. The flags are always
        // written.
        if (outState != null) {
            if (imageUri != null) {
                outState.putString(KEY_IMAGE_URI, imageUri.toString());
            }
            outState.putBoolean(KEY_CHANGE_PIC, picChanged);
            outState.putBoolean(KEY_CHANGE_PROFILE, profileChanged);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.view_user_info_avatar:
                // A fixed temp file under the head directory. The crop screen writes to this path,
                // and REQUEST_PICTURE reads it back.
                imageUri = Uri.parse(App.getHeadDir() + "temp");
                Intent getAvatarIntent = new Intent(getActivity(),
                        CropImageActivity.class);
                getAvatarIntent.putExtra("pic_path", imageUri.getPath());
                getAvatarIntent.putExtra("is_big", false);
                startActivityForResult(getAvatarIntent, REQUEST_PICTURE);
                break;

            case R.id.view_user_info_grade:
                // The popup is as wide as the grade row's measured width and is anchored to that
                // row.
                new DropdownPopup(getActivity(), gradeOptions, gradeAnchor
                        .getMeasuredWidth(), gradeCallback,
                        null).show(gradeAnchor);
                break;

            case R.id.view_user_info_school:
                // A grade must be chosen first, because its type is passed to the school picker as
                // "schoolType".
                String g = gradeView.getText() == null ? "" : gradeView
                        .getText().toString();
                if (TextUtils.isEmpty(g)) {
                    ToastUtils.show(getActivity(), getResources()
                            .getString(R.string.error_invalid_grade));
                } else {
                    Intent schoolIntent = new Intent(getActivity(),
                            SelectSchoolActivity.class);
                    schoolIntent.putExtra("schoolType",
                            App.getGradeType(gradeView.getText().toString()));
                    startActivityForResult(schoolIntent, REQUEST_SCHOOL);
                }
                break;

            case R.id.view_user_info_pay:
                Intent payIntent = new Intent(getActivity(), PayActivity.class);
                startActivityForResult(payIntent, REQUEST_PAY);
                break;

            case R.id.view_user_info_exchange:
                Intent intent = new Intent(getActivity(),
                        ExchangeCoinActivity.class);
                startActivityForResult(intent, REQUEST_PAY);
                break;

            case R.id.view_user_info_details:
                Intent detailIntent = new Intent(getActivity(),
                        AccountDetailActivity.class);
                // Started without a result code, so returning from details changes nothing here
                // except the onResume refresh.
                startActivity(detailIntent);
                break;

            case R.id.button_edit_user_info:
            case R.id.button_edit_goto_answer:
                // Without a loaded or blank profile there is nothing to submit.
                if (editingProfile == null) {
                    ToastUtils.show(getActivity(), getString(R.string.network_error));
                    break;
                }
                // Name edits are detected only here, by comparing the view text with the stored
                // name.
                String name = nameView.getText() == null ? "" : nameView
                        .getText().toString();
                if (!name.equals(editingProfile.name)) {
                    profileChanged = true;
                }

                // picChanged decides whether submitProfile uploads the avatar before posting the
                // profile.
                if (profileChanged) {
                    requestState.reset();
                    submitProfile(picChanged);

                } else {
                    ToastUtils.show(getActivity(), getString(R.string.not_change_profile));
                }
                break;

            case R.id.button_logout:
                // log out
                requestState.reset();
                dialogHelper.show(getActivity().getSupportFragmentManager(),
                        getPageName(), requestState);
                // On confirmed success the fragment drops userInfo, posts a LogoutEvent with flag
                // true, and opens LoginActivity with FLAG_ACTIVITY_CLEAR_TOP. A false or null
                // result shows the server message or a generic failure.
                LogoutHandler logout = new LogoutHandler(getActivity(),
                        new ServerCallback<Boolean>() {
                            @Override
                            public void onResult(Boolean result,
                                    ServerErrorEntity error) {
                                dialogHelper.dismiss();
                                if (result != null && result) {
                                    userInfo = null;
                                    LogoutEvent t = new LogoutEvent();
                                    t.flag = true;
                                    EventCenter.post(t);
                                    ToastUtils.show(getActivity(),
                                            getString(R.string.logout_succeed));
                                    Intent intent = new Intent(getActivity(),
                                            LoginActivity.class);
                                    intent.setFlags(
                                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);

                                } else {
                                    if (error != null) {
                                        ToastUtils.show(getActivity(), error.msg);
                                    } else {
                                        ToastUtils.show(getActivity(),
                                                getString(R.string.failed_logout));
                                    }
                                }
                            }
                        });
                // userInfo is cleared once the server confirms the logout.
                // The request is sent only if userInfo was present.
                if (userInfo != null) {
                    logout.logout(userInfo.token);
                }
                break;

            case R.id.button_bind_qq:
                // Binding needs both the QQ openId and access token from the login callback.
                // Without them it only shows a failure toast.
                QqLogin.login(getActivity(), new LoginCallback() {
					@Override
                    public void onLoginResult(final String openId,
                            String accessToken, String tokenExpires,
                            String nickname, String headUrl) {
                        if (openId != null && accessToken != null) {
                            // do bind
                            requestState.reset();
                            dialogHelper.show(getActivity()
                                    .getSupportFragmentManager(),
                                    getPageName(), requestState);
                            BindQqHandler bind = new BindQqHandler(
                                    getActivity(), new ServerCallback<Boolean>() {
                                        @Override
                                        public void onResult(
                                                Boolean result,
                                                ServerErrorEntity error) {
                                            dialogHelper.dismiss();
                                            if (requestState.isCanceled()) {
                                                return;
                                            }
                                            if (result != null && result) {
                                                ToastUtils.show(getActivity(),
                                                        getString(R.string.bind_qq_succeed));
                                                // update local info
                                                userInfo.qqOpenId = openId;
                                                // The openId is written both to this fragment's
                                                // userInfo and through App, and the button is
                                                // disabled so the account cannot be bound twice from
                                                // this screen.
                                                App.updateQqOpenId(openId);
                                                qqBindText.setText(getString(R.string.qq_account_bind));
                                                qqBindButton.setEnabled(false);

                                            } else {
                                                ToastUtils.show(getActivity(),
                                                        error != null ? error.msg : getString(R.string.failed_bind_qq));
                                            }
                                        }
                                    });
                            // The QQ access token and the app account token are sent together.
                            bind.bindQq(accessToken, userInfo.token);
                        } else {
                            ToastUtils.show(getActivity(), getString(R.string.failed_bind_qq));
                        }
                    }
                }, false);
                break;
        }
    }

    private void showProfile(UserProfileEntity p) {
        // Kept for onResume's balance and coin refresh.
        profile = p;
        if (p != null) {
            nameView.setText(p.name);
            try {
                // The server sends the grade as a numeric id string. It is saved and shown as its
                // label. A non-numeric value is only logged and leaves the grade view unchanged.
                Integer id = Integer.parseInt(p.grade);
                App.saveUserGradeId(id);
                gradeView.setText(App.getGradeName(id));
            } catch (NumberFormatException e) {
                Logger.error(TAG, "format grade error, e:" + e.getMessage());
            }

            // The school is shown only when provinceId is 0 or more and the other three ids are
            // positive. Null names are skipped, so ids 0, 5, 7, 9 with no province name give "city
            // area school".
            if (p.provinceId < 0 || p.cityId <= 0 || p.areaId <= 0 || p.schoolId <= 0) {
                schoolView.setText("");
            } else {
                String s = "";
                if(p.provinceName != null) {
                    s = p.provinceName + " ";
                }
                if(p.cityName != null) {
                    s = s + p.cityName + " ";
                }
                if(p.areaName != null) {
                    s = s + p.areaName + " ";
                }
                if(p.schoolName != null) {
                    s = s + p.schoolName;
                }
                schoolView.setText(s);
            }

            // When the fragment is detached, resources cannot be read, so both views are cleared
            // instead of formatted.
            if (!isAdded()) {
                balanceView.setText("");
                coinView.setText("");
            } else {
                balanceView.setText(String.format(getString(R.string.money), String.valueOf(p.balance)));
                coinView.setText(String.format(getString(R.string.coin), String.valueOf(p.coin)));
            }
            // download avatar
            if (!TextUtils.isEmpty(p.avatar)) {
                File target = new File(App.getHeadPath(p.avatar));
                // A valid cached file is decoded directly. Otherwise the avatar is downloaded into
                // that same path.
                if (FileCache.isCacheValid(target)) {
                    Bitmap bt = BitmapFactory.decodeFile(target.getPath());
                    avatarView.setImageBitmap(bt);
                } else {
                    DownloadHandler download = new DownloadHandler(getActivity(), new ServerCallback<File>() {
                        @Override
                        public void onResult(File f, ServerErrorEntity error) {
                            // a failed download hands on no file
                            Bitmap bt = f == null ? null : BitmapFactory.decodeFile(f.getPath());
                            avatarView.setImageBitmap(bt);
                        }
                    }, target);
                    if (p.avatar.startsWith("http://")) {
                        download.downloadFile(p.avatar, 5);
                    } else {
                        download.downloadFile(p.avatar, 1);
                    }
                }
            }
        }
    }

    /**
     * Runs in two stages. With uploadAvatar true it uploads the image, then calls itself with
     * false to post the profile.
     */
    private void submitProfile(final boolean uploadAvatar) {
        // The recursive call checks this, so cancelling the dialog during the upload stops the
        // profile from being posted.
        if (requestState.isCanceled()) {
            return;
        }
        if (uploadAvatar) {
            // upload avatar
            requestState.reset();
            dialogHelper.show(getActivity().getSupportFragmentManager(),
                    getPageName(), requestState);
            UploadTask upload = new UploadTask(new TransferListener() {
                @Override
				public void onStart() {
                }

                @Override
				public void onSuccess(String key) {
                    // An empty upload key counts as a failure, and the dialog is closed here
                    // because no second stage follows.
                    if (TextUtils.isEmpty(key)) {
                        dialogHelper.dismiss();
                        ToastUtils.show(getActivity(), getString(R.string.upload_avatar_error));
                        return;
                    }
                    // The uploaded key replaces the avatar value sent in the profile stage.
                    editingProfile.avatar = key;
                    submitProfile(false);
                }

                @Override
				public void onFailure() {
                    dialogHelper.dismiss();
                    ToastUtils.show(getActivity(), getString(R.string.upload_avatar_error));
                    App.requestDeviceUpdate();
                }
            });
            File upfile = new File(imageUri.getPath());
            // Uploads the file at imageUri, the same path the crop screen wrote to.
            upload.execute(App.getToken("weishiimage"), Integer.valueOf(1), upfile);

        } else {
            // submit profile
            String name = nameView.getText() == null ? "" : nameView.getText().toString();
            editingProfile.name = name;
            String grade = gradeView.getText() == null ? "" : gradeView.getText().toString();
            int gradeId = App.getGradeId(grade);
            editingProfile.grade = String.valueOf(gradeId);
            IntValue v = new IntValue();
            v.value = gradeId;
            // The new grade id is posted to EventCenter before the request is sent, so listeners
            // get it even if the save later fails.
            EventCenter.post(v);

            requestState.reset();
            dialogHelper.show(getActivity().getSupportFragmentManager(),
                    getPageName(), requestState);
            EditUserProfileHandler editProfile = new EditUserProfileHandler(
                    getActivity(), new ServerCallback<Boolean>() {
                        @Override
                        public void onResult(Boolean result,
                                ServerErrorEntity error) {
                            // A cancelled submit returns before dismissing the dialog or showing
                            // any result.
                            if (requestState.isCanceled()) {
                                return;
                            }
                            dialogHelper.dismiss();
                            if (result != null && result) {
                                // After a successful save the local username, profile and upload
                                // token are refreshed, the user status becomes 1, and MainActivity
                                // is opened.
                                profileChanged = false;
                                // update local storage
                                App.saveUsername(editingProfile.name);
                                // the saved profile's avatar (and name, grade) for the account page
                                App.updateUserProfile();
                                App.refreshQiniuToken();
                                App.setUserStatus(1);
                                if (fullfilled) {
                                    ToastUtils.show(getActivity(), getString(R.string.register_user_info_complete));
                                } else {
                                    ToastUtils.show(getActivity(), getString(R.string.update_user_info_complete));
                                }
                                Intent gotoAnswer = new Intent(getActivity(),MainActivity.class);
                                startActivity(gotoAnswer);
                            } else {
                                // The server message is used only when both the error and its text
                                // are non-null.
                                String message = (error != null && error.msg != null) ? error.msg : getString(R.string.fail_update_user_info);
                                ToastUtils.show(getActivity(), message);
                            }
                        }
                    });
            // The profile is saved under the "Student" role with the current account token.
            editProfile.editProfile(editingProfile, "Student", userInfo.token);
        }
    }

}
