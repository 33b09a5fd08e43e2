/*
 * Runs queued uploads one intent at a time. onHandleIntent takes a FileToUpload from the "files"
 * extra, resets the progress mark, shows an indeterminate notification and calls uploadFile.
 * uploadFile loads any saved JSON from a sibling ".ext" file and keeps that file open for writing.
 * It passes the file's Uri, the JSON-backed object and an anonymous d subclass to e.a. The
 * subclass's overrides turn progress figures into throttled broadcasts and periodic .ext rewrites,
 * and on a JSON result they move the uploaded file to the offline path for the returned key.
 */
package com.lanvavik.weishi.service.upload;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.c.a.d;
import com.c.b.a_2;
import com.c.c.e;
import com.lanvavik.weishi.BaseApp;
import com.lanvavik.weishi.common.model.TextPair;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.lib.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles one upload per intent on the IntentService worker thread. It reports on the
 * "com.lanvavik.weishi.broadcast.status" action with status 1 for progress, 2 for the server response
 * and 3 for an error, and uses notification id 201 throughout.
 */
public class UploadService extends IntentService {
	
	private static Context appContext;

	final int maxRetries = 5;

	private NotificationManager notificationManager;

	private NotificationCompat.Builder notificationBuilder;

	/**
	 * Highest percent already broadcast for the current upload; onHandleIntent sets it back to 0
	 * so each upload reports from the start.
	 */
	private int lastProgress;

	public UploadService() {
		super("UploadService");
	}

	private void showInitNotification() {
		notificationBuilder.setContentTitle("upload").setContentText("upload init")
				.setSmallIcon(R.drawable.ic_go).setProgress(100, 0, true);
		notificationManager.notify(201, notificationBuilder.build());
	}

	private void showProgressNotification(int progress) {
		notificationBuilder.setContentTitle("upload").setContentText("upload progress")
				.setSmallIcon(R.drawable.ic_go).setProgress(100, progress, false);
		notificationManager.notify(201, notificationBuilder.build());
	}

	/**
	 * Status 2 broadcast. A null message is sent as an empty string, and the upload notification
	 * is removed before the broadcast goes out.
	 */
	private void broadcastServerResponse(int responseCode, String responseMessage) {
		String msg = (responseMessage == null) ? "" : responseMessage;
		cancelNotification();
		Intent intent = new Intent("com.lanvavik.weishi.broadcast.status");
		intent.putExtra("status", 2);
		intent.putExtra("serverResponseCode", responseCode);
		intent.putExtra("serverResponseMessage", msg);
		sendBroadcast(intent);
	}

	/**
	 * Turns byte counts into a whole percent and reports only when it rises. For example, 37 of
	 * 200 gives 3700 / 200 = 18, and a later call that also gives 18 is dropped. A total of 0
	 * throws ArithmeticException from the integer division.
	 */
	private void updateProgress(long current, long total) {
		int progress = (int) ((current * 100) / total);
		if (progress > lastProgress) {
			this.lastProgress = progress;
			showProgressNotification(progress);
			Intent intent = new Intent("com.lanvavik.weishi.broadcast.status");
			intent.putExtra("status", 1);
			intent.putExtra("progress", progress);
			sendBroadcast(intent);
		}
	}

	private void uploadFile(final FileToUpload fileToUpload) {
		try {

			String key = a_2.a;
			File file = fileToUpload.getFile();
			// The side file sits next to the upload, e.g. /x/rec.mp3 gives /x/rec.mp3.ext, and
			// holds the JSON that writeExtraInfo saves.
			final String extFileName = file.getAbsolutePath() + ".ext";

			final File ext = new File(extFileName);

			// With no upload file there is nothing to send, and any leftover .ext file for it is
			// deleted in the else branch.
			if (file.exists()) {

				final com.c.c.a_2 extra;
				if (ext.exists()) {
					FileInputStream fin = new FileInputStream(extFileName);
					BufferedReader extReader = new BufferedReader(
							new InputStreamReader(fin, Charset.forName("UTF-8")));
					String extStr;
					try {
						// Only the first line is read, which is enough because writeExtraInfo
						// writes JSONObject.toString() with no line breaks; the reader is closed
						// even if reading fails.
						extStr = extReader.readLine();
					} finally {
						extReader.close();
					}

					if (extStr != null && extStr.length() > 0)
						extra = new com.c.c.a_2(new JSONObject(extStr));
					else
						extra = new com.c.c.a_2();
				} else
					extra = new com.c.c.a_2();

				Logger.debug("UploadService", "create ext file " + extFileName);
				// Opened in rw mode, which creates the file if it is absent. It stays open for the
				// overrides below, and both the JSON result override and the exception override
				// close it.
				final RandomAccessFile extraFile = new RandomAccessFile(
						extFileName, "rw");
				e.a(appContext,BaseApp.getToken("weishiaudio"), key,
						Uri.fromFile(file), extra, new d() {

							private void writeExtraInfo() {
								try {

									extraFile.seek(0);
									extraFile.write(extra.a().toString()
											.getBytes("UTF-8"));

								} catch (IOException e) {
									Logger.errorWithException("UploadService",
											"exception when write extra", e);

								} catch (JSONException e) {
									Logger.errorWithException("UploadService",
											"exception when write extra", e);

								}

							}

							long uploadedPercent;

							long lastReportedPercent = 0;

							@Override
							public void a(long current, long total) {
								super.a(current, total);
								Logger.debug("UploadService", "process current:"
												+ current + " total:" + total);
								// Throttles the .ext rewrites. With the last write at 0, a value
								// of 6 passes (6 - 0 > 5) and becomes the new mark, while 5 does
								// not.
								uploadedPercent = (100 * current) / total;
								if (uploadedPercent
										- lastReportedPercent > 5) {
									writeExtraInfo();
									lastReportedPercent = uploadedPercent;

								}

								updateProgress(current, total);
							}

							@Override
							public void a(JSONObject obj) {
								Logger.debug("UploadService",
										"onSuccess obj:" + obj.toString());
								try {
									// The key is broadcast before the rename and the .ext delete,
									// so listeners get it even if renameTo fails, which that
									// method signals only through its return value. A result
									// without "key" throws JSONException and ends in
									// broadcastError.
									extraFile.close();
									String key = obj.getString("key");
									broadcastServerResponse(200, key);
									file.renameTo(new File(BaseApp.getOfflinePath(key)));
				                    ext.delete();
				                    TextPair logEvent = new TextPair();
				                    logEvent.second = fileToUpload.getTitle();
				                    logEvent.first = key;
				                    com.lanvavik.weishi.common.model.Logger.post(logEvent);
								} catch (Exception e) {
									                broadcastError(e);
					 
								}

							}

							@Override
							public void a(Exception e) {

								Logger.debugWithException("UploadService",
										"onFailure", e);
								
								try {
									// Closing only releases the handle. The .ext file and its JSON
									// stay on disk, so a later uploadFile for the same file reads
									// them back into extra.
									extraFile.close();
								} catch (IOException e1) {
									
									Logger.errorWithException("UploadService",
											"close file error", e1);
								}
								// A message containing "unauthorized" calls
								// BaseApp.requestDeviceUpdate; this branch sends no status
								// broadcast itself.
								if (e.getMessage() != null && e.getMessage().contains("unauthorized"))
									BaseApp.requestDeviceUpdate();
								

							}

						});

			} else if (ext.exists()) {
				ext.delete();
			}
		}catch (Exception e) {

			// Any exception thrown before or out of the e.a call lands here, malformed .ext JSON
			// included, and becomes a status 3 broadcast.
			Logger.errorWithException("UploadService",
					"catch exception when upload file ", e);
			broadcastError(e);
		}

	}

	/**
	 * The exception travels as a Serializable extra, after the notification has switched to the
	 * error text.
	 */
	private void broadcastError(Exception exception) {
		showErrorNotification();
		Intent intent = new Intent("com.lanvavik.weishi.broadcast.status");
		intent.setAction("com.lanvavik.weishi.broadcast.status");
		intent.putExtra("status", 3);
		intent.putExtra("errorException", exception);
		sendBroadcast(intent);
	}

	private void cancelNotification() {
		notificationManager.cancel(201);
	}

	private void showErrorNotification() {
		// setProgress(0, 0, false) removes the progress bar, so only the error text stays under id
		// 201.
		notificationBuilder.setContentTitle("upload").setContentText("upload error")
				.setSmallIcon(R.drawable.ic_go).setProgress(0, 0, false);
		notificationManager.notify(201, notificationBuilder.build());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getBaseContext();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationBuilder = new NotificationCompat.Builder(this);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			FileToUpload fileToUpload = intent.getParcelableExtra("files");
			Logger.debug("UploadService", "onHandleIntent file "
					+ fileToUpload.getFile().getPath());
			lastProgress = 0;
			try {
				showInitNotification();
				uploadFile(fileToUpload);
			} catch (Exception e) {
				broadcastError(e);
			}

		}

	}
}
