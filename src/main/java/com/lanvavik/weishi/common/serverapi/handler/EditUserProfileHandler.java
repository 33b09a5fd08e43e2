/*
 * Sends a teacher's or student's profile changes as a UTF-8 form POST to /profile/edit on the
 * configured server, with the token in an auth header built by ApiHelper. editProfile first checks
 * the fields that the given type needs. If any is missing, it reports code -1 through the callback
 * and sends no request. Optional fields are sent only when set, and subject, certificate and intro
 * are sent only for type Teacher. The class defines no onSuccess, so reply handling is whatever it
 * inherits from BooleanResultHandler.
 */
package com.lanvavik.weishi.common.serverapi.handler;

import android.content.Context;
import android.text.TextUtils;

import com.lanvavik.weishi.AppConfig;
import com.lanvavik.weishi.common.serverapi.ApiHelper;
import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.ServerApiClient;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.serverapi.entity.UserProfileEntity;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.lib.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * 用户修改个人资料接口
 * 参数列表
 * name:
 * 姓名
 * schoolName:
 * 学校名称
 * provinceId:
 * 省区域ID(省)
 * cityId:
 * 市区域ID
 * areaId:
 * 区域(区县)区域ID
 * grade:
 * 年级
 * subject:
 * 教授学科(老师资料中的教授学科)
 * 如果是Teacher，subject为必填
 * avatar:
 * 用户头像地址
 * certificate：
 * 资格证书(仅Teacher)
 * intro：
 * 个人简介(仅Teacher)
 */
public class EditUserProfileHandler extends BooleanResultHandler {

    /**
     * 构造方法
     */
    public EditUserProfileHandler(Context context, ServerCallback callback) {
        // The base class keeps context and callback, and the methods below read them as the
        // inherited fields of those names.
        super(context, callback);
    }

    /**
     * 修改用户个人资料
     *
     * @param type    分为老师和学生，Teacher老师，Student学生
     */
    public void editProfile(UserProfileEntity profile, String type, String token) {
        // Only the exact, case-sensitive string Teacher selects the stricter check, and any other
        // value, such as Student or teacher, is checked as a student. type and profile must be
        // non-null, because both are dereferenced before the try block.
        if (type.equals("Teacher")) {
            // Teachers need a token, name, grade, subject and a cityId above zero, while schoolId,
            // provinceId and areaId need only be zero or more. For example, provinceId 0 passes
            // here but is then left out of the form, because optional ids are sent only when
            // greater than zero.
            if (TextUtils.isEmpty(token) || TextUtils.isEmpty(profile.name)
                    || TextUtils.isEmpty(profile.grade) || profile.cityId <= 0 || profile.schoolId < 0
                    || profile.provinceId < 0 || profile.areaId < 0 || TextUtils.isEmpty(profile.subject)) {
                callback.onResult(null, new ServerErrorEntity(-1, context
                        .getString(R.string.api_params_error)));
                return;
            }
        } else {
            // Students need only a token, name and grade, and their location ids and subject are
            // not checked.
            if (TextUtils.isEmpty(token) || TextUtils.isEmpty(profile.name)
                    || TextUtils.isEmpty(profile.grade)) {
                callback.onResult(null, new ServerErrorEntity(-1, context
                        .getString(R.string.api_params_error)));
                return;
            }
        }

        // The try block covers building the form as well as the request. An encoding exception
        // from UrlEncodedFormEntity or an exception from the client is therefore reported through
        // the callback with the profile-edit failure text.
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("name", profile.name));
            params.add(new BasicNameValuePair("grade", profile.grade));

            // 非必填数据
            if (profile.provinceId > 0) {
                // An id of zero or less is treated as unset and left out of the form.
                params.add(new BasicNameValuePair("provinceId", String.valueOf(profile.provinceId)));
            }
            if (profile.cityId > 0) {
                params.add(new BasicNameValuePair("cityId", String.valueOf(profile.cityId)));
            }
            if (profile.areaId > 0) {
                params.add(new BasicNameValuePair("areaId", String.valueOf(profile.areaId)));
            }
            if (profile.schoolId > 0) {
                params.add(new BasicNameValuePair("schoolId", String.valueOf(profile.schoolId)));
            }
            // schoolName is sent only when non-empty and is not checked for either type.
            if (!TextUtils.isEmpty(profile.schoolName)) {
                params.add(new BasicNameValuePair("schoolName", String.valueOf(profile.schoolName)));
            }

            // 老师需要的数据
            if (type.equals("Teacher")) {
                // Teachers always send subject, and the check above guarantees it is non-empty.
                params.add(new BasicNameValuePair("subject", profile.subject));
            }

            if (!TextUtils.isEmpty(profile.avatar)) {
                params.add(new BasicNameValuePair("avatar", profile.avatar));
            }
            // 老师的资格证书
            if (type.equals("Teacher")) {
                // certificate and intro are optional even for teachers, and they are never sent
                // for any other type, even when set.
                if (!TextUtils.isEmpty(profile.certificate)) {
                    params.add(new BasicNameValuePair("certificate", profile.certificate));
                }
            }
            if (type.equals("Teacher")) {
                if (!TextUtils.isEmpty(profile.intro)) {
                    params.add(new BasicNameValuePair("intro", profile.intro));
                }
            }

            UrlEncodedFormEntity httpEntity = new UrlEncodedFormEntity(params, "UTF-8");

            // The token travels in a header built by ApiHelper, not as a form field.
            Header[] headers = new Header[]{ApiHelper.createAuthHeader(token)};

            String url = AppConfig.getServerUrl() + "/profile/edit";

            if (AppConfig.isDebug()) {
                Logger.debug(AbstractBaseHandler.class.getSimpleName(),
                        "post url:" + url);
            }

            // The fifth argument is null, and this object is passed as the handler for the reply.
            ServerApiClient.getInstance().post(context, url, headers, httpEntity, null, this);
        } catch (Exception e) {
            Logger.error(EditUserProfileHandler.class.getSimpleName(), "edit user profile error, e:" + e.getMessage());
            callback.onResult(null, new ServerErrorEntity(-1, context
                    .getString(R.string.api_edit_user_profile_fail)));
        }
    }

}
