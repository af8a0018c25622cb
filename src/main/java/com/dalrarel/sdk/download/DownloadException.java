/*
 * Checked exception for download failures that carries an integer code, plus an optional length
 * and retry count.
 */
package com.dalrarel.sdk.download;

@SuppressWarnings("serial")
public class DownloadException extends Exception{
	
	private int code;
	

	public DownloadException(int code){
		super("download Error");
		this.code = code;
	}
	
	public DownloadException(int code,String msg){
		super(msg);
		this.code = code;
	}

	
	/**
	 * Stays 0 unless a constructor that takes a length sets it; retries is set only by the
	 * four-argument form.
	 */
	protected long length = 0;
	protected int retries;

	public DownloadException(String message, long length, int code) {
		super(message);
		this.length = length;
		this.code = code;
	}

	public DownloadException(String message, long length, int code, int retries) {
		this(message, length, code);
		this.retries = retries;
	}

	public DownloadException(String message, long length) {
		// This form always sets the code to 0.
		this(message, length, 0);
	}


	public int getCode() {
		return code;
	}
}
