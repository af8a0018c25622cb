/*
 * Callback contract for download events: start, progress, failure, completion and cancellation per
 * task, plus a connectivity flag and a no-argument call once everything ends.
 */
package com.dalrarel.sdk.download;

public interface DownloadListener {
	
	public void onStart(DownloadTask data);
	
	public void onProgress(DownloadTask data, long length);
	
	/**
	 * 把进度提供给应用
	 */
	public void onProgressDetail(DownloadTask data, long total, long completed);
	
	public void onFailed(DownloadTask data, DownloadException e);
	
	public void onConnectionChanged(boolean connected);
	
	/**
	 * 该任务下载完成
	 */
	public void onComplete(DownloadTask data);
	
	public void onCancel(DownloadTask data);
	
	/**
	 * 任务全部完成
	 */
	public void onFinished();
}
