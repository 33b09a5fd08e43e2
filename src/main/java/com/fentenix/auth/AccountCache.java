/*
 * Keeps an encrypted JSON record of recently used accounts and their tokens in one file named
 * .openid. The file lives in a hidden directory on external storage when StorageUtils reports it
 * enabled, and in app-private storage otherwise. Each account operation first reloads the shared
 * accounts list through getAccountList, which decrypts the file, checks a stored sequence number
 * and flag, rebuilds AccountItem objects and sorts them newest first. Any change is written back
 * whole by saveAccounts. A failed check or parse deletes the file, so callers see an empty list.
 */
package com.fentenix.auth;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.fentenix.auth.crypto.AccountCrypto;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.fentenix.pay.mobile.iapppaysecservice.utils.LogUtil;
import com.fentenix.pay.mobile.iapppaysecservice.utils.StorageUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录标识的缓存文件, 存储最近登录过的帐号和标识信息。
 *
 */
public class AccountCache {

	private static final String logTag = AccountCache.class.getSimpleName();

	private static AccountCache instance = null;

	/**
	 * Synchronized so that concurrent first calls create only one instance; every later call
	 * returns the same object.
	 */
	synchronized public static AccountCache getInstance() {
		if (instance == null) {
			instance = new AccountCache();
		}
		return instance;
	}

	private AccountCache() {

	}

	/**
	 * 密钥序列
	 */
	private static String keySeqKey = "keyseq";

	/**
	 * 缓存标识
	 */
	private static String cacheFlagKey = "key_cache_flag";

	/**
	 * 帐号列表
	 */
	private static String accountListKey = "key_account_list";

	/**
	 * 密钥序列号
	 */
	static int keySeq = -1;

	/**
	 * 用sdcard 存储的标志
	 */
	private boolean useExternalStorage = true;

	/**
	 * 缓存的帐号列表
	 */
	ArrayList accounts = new ArrayList();

	/**
	 *  读取缓存的帐号列表, 按登录时间排序
	 *
	 * @return
	 */
	public ArrayList getAccountList(final Context context) {
		// The outer catch handles any failure that escapes the inner block: it empties the list
		// and removes the cache from whichever storage is currently enabled.
		try {
			// The same list object is reused across calls, so it is emptied before each reload;
			// every caller then works on this shared list.
			accounts.clear();
			
			String jsonStrings = null;
			// The storage choice is made again on each read, and the inner catch uses it to delete
			// the file from the same place it was read from.
			useExternalStorage = StorageUtils.isExternalStorageEnabled() ? true : false;
			if (useExternalStorage) {
				jsonStrings = readExternalCache();
			} else {
				jsonStrings = readInternalCache(context);
			}
			// A missing or unreadable file yields null, and content with no characters gives the
			// same result; both fall through to return the empty list.
			if (jsonStrings != null && !jsonStrings.equals("")) {
				try {
					String decryed = AccountCrypto.decrypt(jsonStrings);

					// 把加密的字符串通过解密获取json字符串, 然后开始解析json字符串部分
					JSONObject jsonObject = new JSONObject(
							decryed);

					// keySeq is static, so when the key is absent it keeps the value left by an
					// earlier read or save in this process.
					if (jsonObject.isNull(keySeqKey) == false) {
						keySeq = jsonObject.getInt(keySeqKey);
						LogUtil.log("key seq " + keySeq);
					}

					// -1 is the field's starting value, so reaching this point with it means no
					// sequence number has been read or saved yet; the file is then deleted.
					if (keySeq == -1) {
						clearCache(context);
						return accounts;
					}

					if (jsonObject.isNull(cacheFlagKey) == false) {
						String keyCacheFlag = jsonObject
								.getString(cacheFlagKey);
						LogUtil.log("keyCache flag " + keyCacheFlag + " key_seq "+ keySeq);
						// The stored flag is passed through DesProxy.b with keySeq, and the result
						// must equal the key name itself, which saveAccounts stored through
						// DesProxy.a with the same sequence. Any mismatch discards the cache; a
						// record without the flag skips this check.
						String keyCacheFlags = DesProxy.b(keyCacheFlag, keySeq);
						LogUtil.log("keyCache flags " + keyCacheFlags);
						if (!cacheFlagKey.equals(keyCacheFlags)) {
							// 发生变化, 清空所有帐号
							LogUtil.log("发生变化, 清空");
							clearCache(context);
							return accounts;
						}
					}

					// A record without an account list stays on disk but yields no accounts.
					if (jsonObject.isNull(accountListKey)) {
						LogUtil.log("账号为空");
						return accounts;
					}

					JSONArray jsonArray = jsonObject
							.getJSONArray(accountListKey);
					// 账号list json串
					LogUtil.log("账号数量 " + jsonArray.length());
					// An empty array falls through to the final return with an empty list.
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject accountJsonObject = jsonArray
									.getJSONObject(i);
							if (accountJsonObject != null) {
								AccountItem item = new AccountItem(context);
								item.fromJson(accountJsonObject);
								// If fromJson marks any single item as changed, the whole list is
								// dropped and the file deleted, not just that item.
								if (item.changed == true) {
									// 发生变化, 清空所有帐号
									LogUtil.log("发生变化, 清空");
									accounts.clear();
									clearCache(context);
									return accounts;
								}
								accounts.add(item);
							}
						}

						// 将账号根据时间先后进行排序
						Collections.sort(accounts, new AccountTimeComparator(this));
						for (int i = 0; i < accounts.size(); i++) {
							LogUtil.log(((AccountItem) accounts.get(i)).getTime());
						}
						return accounts;
					}

				} catch (Exception e) {
					// Decryption or JSON errors delete only the file in the storage used for this
					// read, and the list is emptied.
					LogUtil.log("json account cache error" + e.toString());
					if (useExternalStorage)
						deleteExternalCache();
					else
						deleteInternalCache(context);
					accounts.clear();
				}
			}
		} catch (Exception e) {
			LogUtil.log("getAccountList " + e.toString());
			accounts.clear();
			clearCache(context);
		}
		return accounts;
	}

	/**
	 * 更新登录账号的最后登录时间
	 *
	 * @param name 要登录的帐号.
	 */
	final void updateAccountTime(Context context, String name) {
		// Reloading first means a cache that fails its checks is already gone; when no account
		// matches the name, nothing is written.
		getAccountList(context);
		for (Iterator it = accounts.iterator(); it.hasNext();) {
			AccountItem item = (AccountItem) it.next();
			if (item.getName().equals(name) == true) {
				LogUtil.log("updateAccounTime");
				Date d = new Date();
				// The time is stored as milliseconds since the epoch in decimal text, the form
				// AccountTimeComparator parses back with Long.parseLong.
				item.setTime("" + d.getTime());
				saveAccounts(context);
				break;
			}
		}
	}
	/**
	 * 接口调用时保存用户的登录信息
	 *
	 * @param context
	 * @param name 指定的帐号.
	 * @param storeToken 要缓存的token.
	 */
	final void saveAccount(Context context, String name, String storeToken) {
		// An existing entry with the same name gets its token and time replaced and the loop stops
		// at that first match; otherwise a new entry is appended. Either way the whole list is
		// rewritten.
		getAccountList(context);
		Iterator itr = accounts.iterator();
		while (itr.hasNext()) {
			AccountItem item = (AccountItem) itr.next();
			if (item.getName().equals(name) == true) {
				item.setToken(storeToken);
				Date d = new Date();
				item.setTime("" + d.getTime());
				saveAccounts(context);
				return;
			}
		}

		// The new entry is appended at the end; the next reload's sort moves it to the front,
		// since its time is the latest.
		AccountItem item = new AccountItem(context);
		item.setName(name);
		item.setToken(storeToken);
		Date d = new Date();
		item.setTime("" + d.getTime());
		accounts.add(item);
		saveAccounts(context);
	}

	/**
	 * 根据账号获取静默登录标识的令牌(token)，若没有则返回null.
	 *
	 * @param context
	 * @param name 指定的帐号名
	 * @return 该帐号绑定的token或null
	 */
	public String getAccountToken(Context context, String name) {
		getAccountList(context);
		Iterator itr = accounts.iterator();
		while (itr.hasNext()) {
			AccountItem item = (AccountItem) itr.next();
			// Entries with an empty name are skipped. The token of the first matching name is
			// returned, and it may be null after invalidation.
			if (TextUtils.isEmpty(item.getName()))
				continue;
			if (item.getName().equals(name)) {
				String token = item.getToken();
				return token;
			}
		}
		return null;
	}

	/**
	 *本地清除与该token相同的帐号token
	 */
	public void invalidateByToken(Context context, String token) {
		// Only the first entry whose token equals the given one is cleared, and the file is
		// rewritten only when such an entry was found.
		getAccountList(context);
		boolean update = false;
		Iterator itr = accounts.iterator();
		while (itr.hasNext()) {
			AccountItem item = (AccountItem) itr.next();
			if (TextUtils.isEmpty(item.getToken()))
				continue;
			if (item.getToken().equals(token)) {
				// The account stays in the list with a null token, so getAccountToken then returns
				// null for it.
				item.setToken(null);
				update = true;
				break;
			}
		}
		if (update)
			saveAccounts(context);
	}

	/**
	 *根据string name本地清除该帐号的token
	 */
	final void invalidateByAccount(Context context, String name) {
		// An empty name skips every entry, so nothing is cleared or written.
		getAccountList(context);
		boolean update = false;
		Iterator itr = accounts.iterator();
		while (itr.hasNext()) {
			AccountItem item = (AccountItem) itr.next();
			if (TextUtils.isEmpty(name))
				continue;
			if (item.getName().equals(name)) {
				item.setToken(null);
				update = true;
				break;
			}
		}
		if (update)
			saveAccounts(context);

	}

	/**
	 *清空本地的帐号
	 */
	private static void clearCache(Context context) {
		// Chooses storage by the current StorageUtils state, which may differ from the storage the
		// data was read from.
		if (StorageUtils.isExternalStorageEnabled()) {
			deleteExternalCache();
		} else {
			deleteInternalCache(context);
		}
	}

	public static void deleteExternalCache() {
		// Acts only when external storage is mounted, and removes only the file, leaving its
		// hidden directory.
		String storageState = Environment.getExternalStorageState();
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			File sdCardDir = Environment.getExternalStorageDirectory();
			String path = sdCardDir.getAbsolutePath() + File.separator
					+ ".fentenix" + File.separator + ".openid";
			File openidF = new File(path);
			if (openidF.exists())
				openidF.delete();
		}
	}

	public static void deleteInternalCache(Context context) {
		// getFileStreamPath resolves the same private file that openFileOutput writes in
		// saveAccounts.
		File dir = context.getFileStreamPath(".openid");
		if(dir != null && dir.exists())
			dir.delete();
	}

	/**
	 * 读取外部存储中的缓存
	 *
	 * @return 缓存内容, 读取失败或没有缓存时返回null
	 */
	private static String readExternalCache() {
		try {
			String storageState = Environment.getExternalStorageState();
			// Non-blank lines are joined with their line breaks removed. Null is returned when
			// storage is not mounted, the file is missing, or reading throws.
			String readStr = "";
			if (storageState.equals(Environment.MEDIA_MOUNTED)) {
				File sdCardDir = Environment.getExternalStorageDirectory();
				String path = sdCardDir.getAbsolutePath() + File.separator
						+ ".fentenix" + File.separator + ".openid";
				File openidF = new File(path);
				if (!openidF.exists()) {
					readStr = null;
				} else {
					FileInputStream fis = new FileInputStream(openidF);
					try {
						InputStreamReader isr = new InputStreamReader(fis);
						BufferedReader br = new BufferedReader(isr);

						String line = null;
						while ((line = br.readLine()) != null) {
							if (line.trim().length() > 0)
								readStr += line;
						}
					} finally {
						fis.close();
					}
				}

			} else {
				readStr = null;
			}
			return readStr;
		} catch (Exception e) {
			LogUtil.log(e.toString());
		}
		return null;
	}

	
	
	/**
	 * 写缓存文件
	 *
	 * @param context
	 */
	private void saveAccounts(Context context) {
		// DesProxy.d supplies a new keySeq on every save, and that value is stored next to the
		// flag built from it, so the two always come from the same save.
		useExternalStorage = StorageUtils.isExternalStorageEnabled() ? true : false;
		String json = "";
		JSONObject accounCacheJsonObject = new JSONObject();
		keySeq = DesProxy.d();
		if (accounts != null) {
			JSONArray accountJSONArray = new JSONArray();
			for (Iterator it = accounts.iterator(); it.hasNext();) {
				AccountItem item = (AccountItem) it.next();
				try {
					JSONObject accountJsonObject = new JSONObject();
					// 转化成jason字符串
					accountJsonObject = item.toJson();
					accountJSONArray.put(accountJsonObject);
				} catch (Exception e) {
					LogUtil.log("account item " + e.toString());
				}
			}
			try {
				accounCacheJsonObject.put(accountListKey, accountJSONArray);
				accounCacheJsonObject.put(keySeqKey, keySeq);
				accounCacheJsonObject.put(cacheFlagKey,
						DesProxy.a(cacheFlagKey, keySeq));
			} catch (Exception e) {
				LogUtil.log("account list " + e.toString());
			}
			json = accounCacheJsonObject.toString();

			// The whole JSON record is encrypted as one string; getAccountList reverses this with
			// AccountCrypto.decrypt.
			String jsons = AccountCrypto.encrypt(json);
			if (useExternalStorage) {
				String storageState = Environment.getExternalStorageState();
				if (storageState.equals(Environment.MEDIA_MOUNTED)) {
					try {
						//处理目录问题
						File sdCardDir = Environment
								.getExternalStorageDirectory();
						File fatherS = new File(sdCardDir.getAbsolutePath()
								+ File.separator + ".fentenix");
						String path = sdCardDir.getAbsolutePath()
								+ File.separator + ".fentenix" + File.separator
								+ ".openid";
						File openidF = new File(path);
						// mkdir creates only the last directory level, which is enough because its
						// parent is the storage root.
						if (!fatherS.exists()) {
							fatherS.mkdir();
							openidF.createNewFile();
						} else {
							if(!openidF.exists()){
								openidF.createNewFile();
							}
						}

						// FileOutputStream truncates the file, so each save replaces the previous
						// content entirely.
						FileOutputStream outputStream = new FileOutputStream(
								openidF);
						try {
							outputStream.write(jsons.getBytes());
						} finally {
							outputStream.close();
						}
					} catch (Exception e) {

					}
				}
			} else {
				try {
					// openFileOutput with MODE_PRIVATE replaces any existing private file, so it
					// holds one record.
					FileOutputStream outputStream = context.openFileOutput(
							".openid", Context.MODE_PRIVATE);
					try {
						outputStream.write(jsons.getBytes());
					} finally {
						outputStream.close();
					}
				} catch (Exception e) {
					LogUtil.log(e.toString());
				}
			}
		}
	}

	/**
	 * Reads the whole private file into memory and decodes it with the platform default charset,
	 * the same default that getBytes used when writing; a missing file ends in the catch and
	 * returns null.
	 */
	private static String readInternalCache(Context context) {
		try {
			FileInputStream inputStream = context
					.openFileInput(".openid");
			ByteArrayOutputStream boas = new ByteArrayOutputStream();
			try {
				byte[] buff = new byte[1024];
				int len;
				while ((len = inputStream.read(buff)) != -1) {
					boas.write(buff, 0, len);
				}
			} finally {
				inputStream.close();
			}
			boas.close();

			return boas.toString();
		} catch (Exception e) {

		}
		return null;
	}

}
