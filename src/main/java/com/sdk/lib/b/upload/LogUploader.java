/*
 * Uploads log events on one background HandlerThread. postEvent and uploadCached queue the work.
 * UploadTask turns an AdItem into JSON through LogJsonHelper and EventBuilder and folds in a
 * stored batch, then sendEvent encrypts and posts it. Batches that cannot be sent because of no
 * network, an empty URL or a failed reply go back to LogStorage. After a valid reply, sendEvent
 * loads the next stored batch and calls itself. Server and customer URLs are read from
 * PreferenceStore as comma-separated host lists.
 */
package com.sdk.lib.b.upload;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Base64;

import com.sdk.lib.ad.model.AdItem;
import com.sdk.lib.ad.model.UrlList;
import com.sdk.lib.ad.storage.LogStorage;
import com.sdk.lib.b.logs.EventBuilder;
import com.sdk.lib.b.logs.LogJsonHelper;
import com.sdk.lib.log.LogConfig;
import com.sdk.lib.model.parcel.ParcelableItem;
import com.sdk.lib.net.callback.ParsedResponse;
import com.sdk.lib.net.callback.ResultChecker;
import com.sdk.lib.network.NetworkUtil;
import com.sdk.lib.network.RequestParams;
import com.sdk.lib.ui.request.RequestManager;
import com.sdk.lib.util.AesCipher;
import com.sdk.lib.util.JsonUtils;
import com.sdk.lib.util.PreferenceStore;
import com.sdk.lib.util.StorageUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONObject;

/**
 * 日志上传
 *
 */
public class LogUploader {

	private Context context;

	private LogUploader(Context context) {
		this.context = context.getApplicationContext();
	}

	private static LogUploader instance;

	/**
	 * Created lazily under the class lock; only the application context is kept, whichever context
	 * the first caller passes.
	 */
	public synchronized static LogUploader getInstance(Context context) {
		if (instance == null) {
			instance = new LogUploader(context.getApplicationContext());
		}

		return instance;
	}

	private InputStream decodePayload(UrlList request) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// The URL list is serialized as a JSON array, AES-encrypted with the built-in key and
		// Base64-encoded without line breaks. StorageUtils.toBytes then converts it, and the
		// stream starts 10 bytes in, so the first 10 bytes of that result are not sent.
		String jsonArray = JsonUtils.toJsonArray(request.getUrls());

		byte[] key = "AES_KEY_16_BYTES".getBytes();
		byte[] value = jsonArray.getBytes();

		String encryptText = Base64.encodeToString(AesCipher.encrypt(key, value), Base64.NO_WRAP);
		byte[] data = StorageUtils.toBytes(encryptText);
		int dataLength = data.length;

		return new ByteArrayInputStream(data, 10, dataLength - 10);
	}

	private void sendEvent(String customerLogUrl, String url, UrlList request) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		if (request == null) {
			return;
		}

		boolean isNetworkAvailable = NetworkUtil.getInstance(context).isConnected();

		// With no network or an empty URL, the batch is stored for later instead of being dropped.
		if (!isNetworkAvailable || TextUtils.isEmpty(url)) {
			// 无网络 不发送
			LogStorage.save(context, request);
			return;
		}

		// When neither basic nor full logging is on, the batch is neither sent nor stored.
		boolean isLogTypeBasic = LogConfig.isLogTypeBasic(context) || LogConfig.isLogTypeFull(context);
		if (!isLogTypeBasic) { // 基本日志开关
			return;
		}

		RequestParams rp = new RequestParams();
		rp.putHeader("Content-Type", "application/octet-stream");
		ParsedResponse result = RequestManager.getInstance(context).upload(
				ParcelableItem.class, url, decodePayload(request), rp);

		// Any state other than 1 counts as a failed upload, and the batch is stored again.
		if (result == null || result.getState() != 1) {
            LogStorage.save(context, request);
			return;
		}

		Object item = result.getData();
		if (item != null && item instanceof ParcelableItem) {
			ParcelableItem logItem = (ParcelableItem) item;
			// On success, the next batch is loaded from storage and sent by a recursive call.
			// Draining continues until a batch is null or a send or check fails. Each level then
			// still posts its own batch to the customer URL afterwards.
			if (ResultChecker.checkResult(context, logItem.getCount(), logItem.getLabel3())) {	// 返回码正常
				// 查询100条事件 继续上传
				UrlList logs = LogStorage.loadBatch(context, 0);
                sendEvent(customerLogUrl, url, logs);
			} else {
				LogStorage.save(context, request);// 保留起来，继续上传
			}
		} else {
			LogStorage.save(context, request);// 保留起来，继续上传
		}

		// Reached after the main reply is handled, unless that upload returned no result or a
		// state other than 1. The batch is encrypted again, and the response is ignored.
		if (!TextUtils.isEmpty(customerLogUrl)) {
			RequestManager.getInstance(context).upload(ParcelableItem.class, customerLogUrl, decodePayload(request), rp);
		}
	}

	public String getLogUrl(int position) {
		// position indexes the configured host list; an index past its end throws
		// ArrayIndexOutOfBoundsException.
		return "https://" + getLogUrls()[position];
	}

	/**
	 * 提交事件的线程名
	 */
	private final static String threadName = "a";

	/**
	 * This thread starts when the class loads, and every sendEvent call from this class runs on it
	 * one at a time.
	 */
	private static Handler handler;
	static {
		HandlerThread thread = new HandlerThread(threadName);
		thread.start();
		handler = new Handler(thread.getLooper());
	}

	/**
	 * 提交事件
	 *
	 * @param event
	 */
	public synchronized void postEvent(AdItem event) {
		// Building the JSON and all I/O happen on the handler thread; the caller only queues the
		// task.
		UploadTask task = new UploadTask(event);
		handler.post(task);
	}

	/**
	 * 上传缓存的事件
	 */
	public void uploadCached() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// Sends the first stored batch to host index 1, with no new event added.
					sendEvent(getCustomerLogUrl(1), getLogUrl(1), LogStorage.loadBatch(context, 0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 上传的任务
	 *
	 */
	private class UploadTask implements Runnable {

		private AdItem event;

		public UploadTask(AdItem event) {
			this.event = event;
		}

		@Override
		public void run() {
			try {
				// A null log from buildLogJson makes createEvent throw, and the catch below
				// absorbs it, so the event is dropped.
				JSONObject log = LogJsonHelper.buildLogJson(context, event);
				UrlList request = EventBuilder.createEvent(context, log);
				UrlList logs = LogStorage.loadBatch(context, 0);
				// What merge does with the two lists is up to LogStorage; only request is passed
				// to sendEvent afterwards.
				if (logs != null) {
					// 先保存
					LogStorage.merge(context, request, logs);
				}
				sendEvent(getCustomerLogUrl(1), getLogUrl(1), request);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public String[] getLogUrls() {
		PreferenceStore ps = PreferenceStore
				.getInstance(context);
		String value = (String) ps.getValue("logurlserver", "log1.stats-host.example,log2.stats-host.example");
		// split drops trailing empty strings; the default value yields two hosts.
		return value.split(",");
	}

	/**
	 * 获取给客户的第position个日志地址
	 * @param position
	 * @return
	 */
	public String getCustomerLogUrl(int position) {
		String[] data = getCustomerLogUrls();
		// The default "," splits to an empty array, because all parts are empty trailing strings.
		// Any position then returns "", and no customer upload happens.
		if (data != null && position < data.length) {
			return data[position];
		}

		return "";
	}

	public String[] getCustomerLogUrls() {
		PreferenceStore ps = PreferenceStore
				.getInstance(context);
		String value = (String) ps.getValue("logCustomerurlserver", ",");
		return value.split(",");
	}
}
