/*
 * Turns app events (downloads, page shows, ad actions, crashes) into AdItem records and hands them
 * to LogConfig.saveAd. Each method guards this with its own mix of LogConfig switches and
 * CloudSdk.shouldLog or isAdShown checks. fetchSwitcher is rate-limited by a timestamp kept in
 * PreferenceStore. On a valid server reply it forwards the returned page, from and source ids to
 * CloudSdk.logEvents. Failures inside most logging methods are caught and printed; logEvent has no
 * try block, so its exceptions reach the caller.
 */
package com.sdk.lib.b.logs;

import android.content.Context;

import com.sdk.cloud.CloudSdk;
import com.sdk.cloud.helper.ScheduleUtils;
import com.sdk.cloud.task.RequestTask;
import com.sdk.cloud.loader.ScheduleLoader;
import com.sdk.lib.ad.model.AdConfig;
import com.sdk.lib.ad.model.AdDetailRequest;
import com.sdk.lib.ad.model.AdItem;
import com.sdk.lib.ad.model.AdRequest;
import com.sdk.lib.download3.DownloadInfo;
import com.sdk.lib.log.LogConfig;
import com.sdk.lib.log.Logger;
import com.sdk.lib.net.callback.ResponseHandler;
import com.sdk.lib.net.callback.ResultChecker;
import com.sdk.lib.network.NetworkUtil;
import com.sdk.lib.network.RequestParams;
import com.sdk.lib.ui.abs.model.ListItem;
import com.sdk.lib.util.PreferenceStore;

/**
 * 日志开关下载
 */
public class LogSwitcher {

	/**
	 * 获取的日志开关
	 * @param context
	 */
	public static void fetchSwitcher(final Context context) {
		// The application context is used because the asynchronous callback below captures it.
		final Context appContext = context.getApplicationContext();
		NetworkUtil networkUtil = NetworkUtil.getInstance(appContext);
		boolean isNetworkAvailable = networkUtil.isConnected();
		if (!isNetworkAvailable) {
			return;
		}

		long currentTime = System.currentTimeMillis();
		// Zero comes back when no fetch has been stored, so the first call proceeds; 21600000 ms
		// is 6 × 3600 × 1000. A clock set backwards gives a negative difference, which also
		// returns early.
		long lastTime = getLastGetSwitcherTime(appContext);
		// 6小时内只请求一次
		if (currentTime - lastTime < 21600000L) {
			return ;
		}

		// The timestamp is stored before the request is sent, so a failed or unanswered request
		// still blocks retries for six hours.
		setLastGetSwitcherTime(appContext, currentTime);

		Logger.log(LogSwitcher.class, "请求网络日志开关");
		ScheduleLoader loader = new ScheduleLoader();
		loader.startWithCallback(appContext, ScheduleUtils.getDefaultCode(), new ResponseHandler<ListItem>() {

			@Override
			public RequestParams getRequest() {
				// Asks for one item on the first page, since only a single task is read from the
				// reply.
				RequestParams rp = new RequestParams().collectDeviceInfo(appContext);
				rp.putParam(RequestParams.pageIndexKey, 0);
				rp.putParam(RequestParams.pageSizeKey, 1);
				return rp;
			}

			@Override
			public void onResult(int code, int pageId, ListItem item) {
				// Any code other than 1 is ignored, and the stored timestamp stays in place.
				if (code != 1) {
					return;
				}

				if (item != null && item instanceof RequestTask) {
					RequestTask task = (RequestTask) item;
					// ResultChecker validates the task's status code and message before its ids
					// are used.
					if (ResultChecker.checkResult(appContext, task.getStatusCode(), task.getMessage())) {
						int pi = task.getPageId();
						int fi = task.getFromId();
						int si = task.getSourceId();
						// The ids are joined as text without separators, so 3, 5 and 7 print as
						// 357.
						Logger.log(LogSwitcher.class, "请求网络日志开关"+pi+fi+si);
						CloudSdk.getInstance().logEvents(appContext, task.getPageId(), task.getFromId(), task.getSourceId(), task.getExtra());
					}
				}

			}

		});
	}

	public static void logPlaceholder(Context context, int pageId, String content) {
	}

	public static void logPlaceholderExtended(Context context, int pageId,
											  String content, int downloadCount, String bannerUrl) {
	}

	/**
	 * 下载日志
	 * @param context
	 * @param pageId
	 */
	public static void logDownload(Context context, int pageId, DownloadInfo downloadInfo) {
		try {
			// pageId is the caller's page, while the download's own page and from ids come from
			// DownloadInfo and also drive the shouldLog check below. The last setDetail argument
			// is the empty string here.
			AdDetailRequest request = new AdDetailRequest(pageId, downloadInfo.getDownPageId(), downloadInfo.getDownFromId())
                    .setDetail(downloadInfo.getDownAdPlaceType(), downloadInfo.getDownAdId(), downloadInfo.getDownPackageName(),
                            downloadInfo.getDownVersionCode(), downloadInfo.getDownCrc32(), "");
            request.setGameId(downloadInfo.getDownGameId());
            request.setDownsId(downloadInfo.getDownsId());
            request.setSubjectId(downloadInfo.getDownSubjectId());

            // Saved only when CloudSdk allows logging for the download's page and from ids; the
            // LogConfig type switches are not consulted.
            if (CloudSdk.getInstance().shouldLog(context, downloadInfo.getDownPageId(), downloadInfo.getDownFromId())) {
                LogConfig.saveAd(context.getApplicationContext(), request);
            }
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下载日志（扩展日志）
	 * @param context
	 * @param pageId
	 * @param downloadInfo
	 * @param bannerUrl
	 * @param content
	 */
	public static void logDownloadWithExtras(Context context, int pageId,
											 DownloadInfo downloadInfo, String bannerUrl, String content) {
		try {
			// Builds the same record as logDownload plus the banner URL and extra text. It is
			// gated only by the extended log type, not by CloudSdk.shouldLog.
			AdDetailRequest request = new AdDetailRequest(pageId, downloadInfo.getDownPageId(), downloadInfo.getDownFromId())
                    .setDetail(downloadInfo.getDownAdPlaceType(), downloadInfo.getDownAdId(), downloadInfo.getDownPackageName(),
                            downloadInfo.getDownVersionCode(), downloadInfo.getDownCrc32(), "");
            request.setGameId(downloadInfo.getDownGameId());
            request.setDownsId(downloadInfo.getDownsId());
            request.setSubjectId(downloadInfo.getDownSubjectId());
            request.setBannerUrl(bannerUrl);
            request.setExtra(content);
            if (LogConfig.isLogTypeExtended(context)) LogConfig.saveAd(context.getApplicationContext(), request);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * 下载完成日志
     * @param context
     * @param pageId
     * @param downloadInfo
     * @param bannerUrl
     * @param content
     * @param count
     * @param errorCode
     */
    public static void logDownloadConditional(Context context, int pageId,
                                              DownloadInfo downloadInfo, String bannerUrl, String content, int count, int errorCode, boolean logEnabled) {
        try {
            // Builds the same record fields as logDownloadWithExtras.
            AdDetailRequest request = new AdDetailRequest(pageId, downloadInfo.getDownPageId(), downloadInfo.getDownFromId())
                    .setDetail(downloadInfo.getDownAdPlaceType(), downloadInfo.getDownAdId(), downloadInfo.getDownPackageName(),
                            downloadInfo.getDownVersionCode(), downloadInfo.getDownCrc32(), "");
            request.setGameId(downloadInfo.getDownGameId());
            request.setDownsId(downloadInfo.getDownsId());
            request.setSubjectId(downloadInfo.getDownSubjectId());
            request.setBannerUrl(bannerUrl);
            request.setExtra(content);

            // Both CloudSdk.shouldLog and the caller's logEnabled flag must agree; the LogConfig
            // type switches are not checked here.
            if (CloudSdk.getInstance().shouldLog(context, downloadInfo.getDownPageId(), downloadInfo.getDownFromId())) {
                if (logEnabled) LogConfig.saveAd(context.getApplicationContext(), request);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * 页面加载完成
	 * @param context
	 * @param pageId
	 * @param content
	 * @param bannerUrl
	 * @param place
	 * @param url
	 */
	public static void logAsync(Context context, int pageId,
								int sourceId, String content, String bannerUrl, AdItem.PlaceType place, String url) {
		try {
			// Both the extended log type and the per-source page-shown switch must be on, or
			// nothing is built.
			if (LogConfig.isLogTypeExtended(context) && LogConfig.shouldLogPageShown(context, sourceId)) {
				AdRequest request = new AdRequest(pageId, sourceId).setPlaceAndSlot(place, url).setTitle(content).setImageUrl(bannerUrl);
			    LogConfig.saveAd(context.getApplicationContext(), request);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 提交日志的请求
	 *
	 * @param context
	 *            上下文
	 * @param pageId
	 *            页面编号
	 * @param sourceId
	 *            资源编号
	 */
	public static void logRequest(Context context, int pageId, int sourceId, int fromId, String content, String url) {
		// Delegates with a detailPage of 0; the record logDetail builds is made from pageId,
		// sourceId, fromId, content and url.
		logDetail(context, pageId, 0, sourceId, fromId, content, url);
	}

	/**
	 * 提交日志的请求
	 *
	 * @param context
	 *            上下文
	 * @param pageId
	 *            页面编号
	 * @param sourceId
	 *            资源编号
	 */
	public static void logAction(Context context, int pageId, int sourceId, int action,
								 String content, String banner, AdItem.PlaceType place, String url, String extra) {
		try {
			// The extended path needs the detail-ad or list-ad switch for this source. Failing
			// that, the record is still saved when CloudSdk reports the ad as shown, and both
			// branches build the identical AdRequest.
			if (LogConfig.isLogTypeExtended(context)
                    && (LogConfig.shouldLogDetailAd(context, sourceId) || LogConfig.shouldLogListAd(context, sourceId))) {
				AdRequest request = new AdRequest(pageId, sourceId, action).setPlaceAndSlot(place, url).setTitle(content).setImageUrl(banner);
			    LogConfig.saveAd(context.getApplicationContext(), request);
			} else if (CloudSdk.getInstance().isAdShown(context, sourceId)) {
                AdRequest request = new AdRequest(pageId, sourceId, action).setPlaceAndSlot(place, url).setTitle(content).setImageUrl(banner);
                LogConfig.saveAd(context.getApplicationContext(), request);
            }
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 崩溃事件
	 * @param context
	 * @param pageId
	 * @param sourceId
	 * @param content
	 * @param stackTrace
	 */
	public static void logEvent(Context context, int pageId, int sourceId,
								int action, String content, String stackTrace, int count, String url) {
		AdConfig reportConfig = new AdConfig(pageId, sourceId, action);
		reportConfig.setInfo(content, stackTrace, count, url);
		// && binds tighter than ||, so this reads as (extended and crash logging enabled) or
		// shouldLog. Here shouldLog receives sourceId and action, whereas the download methods
		// pass page and from ids.
		if (LogConfig.isLogTypeExtended(context) && LogConfig.isCrashLogEnabled(context)
                || CloudSdk.getInstance().shouldLog(context, sourceId, action)) {
            LogConfig.saveAd(context.getApplicationContext(), reportConfig);
        }
	}

	/**
	 * 提交日志的请求
	 *
	 * @param context
	 *            上下文
	 * @param pageId
	 *            页面编号
	 * @param sourceId
	 *            资源编号
	 */
	public static void logDetail(Context context, int pageId, int detailPage, int sourceId, int fromId,
								 String content, String url) {
		try {
			if (LogConfig.isLogTypeExtended(context) && LogConfig.shouldLogPageShown(context, sourceId)) {
				AdRequest request = new AdRequest(pageId, sourceId, fromId).setTitle(content).setImageUrl(url);
			    LogConfig.saveAd(context.getApplicationContext(), request);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}


    /**
     * Written only by fetchSwitcher, before its request starts; it is the state shared between
     * fetch attempts.
     */
    private static void setLastGetSwitcherTime(Context context, long value) {
        PreferenceStore ps = PreferenceStore
                .getInstance(context);
        ps.putValue("lastGetSwitcherTime", value);
    }

    public static long getLastGetSwitcherTime(Context context) {
        PreferenceStore ps = PreferenceStore
                .getInstance(context);
        long value = ps.getLong("lastGetSwitcherTime", 0L);
        return value;
    }

}
