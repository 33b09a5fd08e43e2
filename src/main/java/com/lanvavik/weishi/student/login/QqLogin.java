/*
 * Runs a QQ login through the shared tencent client and reports the result to a LoginCallback.
 * login creates the client on first use, then registers an anonymous listener whose a(Object)
 * handler, for a non-null argument, reads the open id and access token from the client. When user
 * info is wanted, it chains a QqUserInfoRequest and parses the reply into a nickname and avatar
 * URL before calling back. Any failure after the tokens are known still reports them, with null
 * name and image, and the other two listener handlers report all nulls.
 */
package com.lanvavik.weishi.student.login;

import android.app.Activity;

import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.student.R;
import com.tencent.tauth.b;
import com.tencent.tauth.c;
import com.tencent.tauth.d;

import org.json.JSONException;
import org.json.JSONObject;

public class QqLogin
{
	/**
	 * Created lazily by the first login and then reused by every later call and by getTencent;
	 * null before that.
	 */
	static c tencent;

	public static c getTencent()
	{
		return tencent;
	}

	public static void login(final Activity activity, final LoginCallback callback, boolean getUserInfo)
	{
		if (tencent == null)
		{
			tencent = c.a("YOUR_QQ_APP_ID", activity.getApplicationContext());
		}

		if (!tencent.a())
		{
			// Final copy of the flag, so the anonymous listener can read it.
			final boolean get_user_info = getUserInfo;

			b listener = new b()
			{

				@Override
				public void a(Object json)
				{
					if (json != null)
					{
						try
						{
							final String openId = tencent.c();
							final String accessToken = tencent.b();
							// Without both values there is nothing to report, so the caller gets
							// all nulls.
							if (openId == null || accessToken == null)
							{
								callback.onLoginResult(null, null, null, null, null);
								return;
							}

							if (!get_user_info)
							{
								callback.onLoginResult(openId, accessToken, null, null, null);
								return;
							}

							Logger.debug("TecentLogin", "login complete");

							QqUserInfoRequest request = new QqUserInfoRequest(activity, new ServerCallback<String>()
							{

								@Override
								public void onResult(String result, ServerErrorEntity errorEntity)
								{
									if (result != null)
									{
										Logger.debug("TecentLogin", "result:" + result);
										try
										{
											JSONObject obj = new JSONObject(result);
											String ret = obj.getString("ret");
											obj.getString("msg");
											// ret is read as a string and converted, e.g. "0"
											// gives 0, the only value for which the profile fields
											// are read.
											int iRet = Integer.valueOf(ret);
											if (iRet == 0)
											{
												String nickname = obj.getString("nickname");
												// The literal nickname qzuser is replaced by a
												// localized string.
												if (nickname.equals("qzuser"))
												{
													nickname = activity.getString(R.string.com_tencent_qzuser);
												}
												Logger.debug("TecentLogin", "name:" + nickname);
												Logger.debug("TecentLogin", "gender:" + obj.getString("gender"));

												String figureurl_qq_2 = obj.getString("figureurl_qq_2");
												Logger.debug("TecentLogin", "imageurl:" + figureurl_qq_2);
												callback.onLoginResult(openId, accessToken, null, nickname, figureurl_qq_2);
											}
											else
											{
												callback.onLoginResult(openId, accessToken, null, null, null);
											}
										}
										catch (JSONException e)
										{
											e.printStackTrace();
											// A missing field or a body that is not JSON still
											// delivers the tokens, without name or image.
											callback.onLoginResult(openId, accessToken, null, null, null);
										}
									}
									else
									{
										callback.onLoginResult(openId, accessToken, null, null, null);
										Logger.error("TecentLogin", "error:" + errorEntity.msg);
									}
								}

							});
							request.requestUserInfo(accessToken, "YOUR_QQ_APP_ID", openId);
						}
						catch (Exception e)
						{
							callback.onLoginResult(null, null, null, null, null);
							Logger.errorWithException("TecentLogin", "catch exception e", e);
						}
					}
				}

				@Override
				public void a(d error)
				{
					callback.onLoginResult(null, null, null, null, null);
				}

				@Override
				public void a()
				{
					callback.onLoginResult(null, null, null, null, null);
				}
			};

			tencent.a(activity, "get_user_info", listener);
		}
		else
		{
			// When tencent.a() returns true, no listener is registered, so this call never invokes
			// the callback.
			tencent.a(activity);
		}
	}
}
