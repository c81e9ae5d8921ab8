/*
 * Plain outcome record for a download: a success flag plus an error code and reason or an ok code
 * and reason, with the code constants defined here.
 */
package com.telnotra.plugin.download;

public class DownloadResult {
	public static final int 
		  ERR_CODE_NETWORK_ERR = 0
		, ERR_CODE_SERVICE_ERR = 1
		, ERR_CODE_RETRY_TIME_OUT = 2
		, ERR_CODE_INVALID_URL = 3
		, ERR_CODE_CREATE_FILE_ERR = 4
		, ERR_CODE_DIRTY_FILE = 5
		, ERR_CODE_INVALID_RESPONSE = 6
		, ERR_CODE_UNKOWN = 7
	;
	
	/**
	 * Ok codes reuse the numbers 0 and 1 of the error codes, so a code means something only
	 * together with the success flag.
	 */
	public static final int OK_CODE_NO_NEED_UPDATE = 0
						   , OK_CODE_OK = 1
	;
	public boolean success;
	public int err_code;
	public String err_reason;
	public int ok_code;
	public String ok_reason;
	public DownloadResult() {}
	public DownloadResult(boolean success, int err_code, String reason) {
		this.success = success;
		this.err_code = err_code;
		this.err_reason = reason;
	}
	/**
	 * Only the error fields are printed; ok_code and ok_reason are left out.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("success=").append(success)
		  .append(", err_code=").append(err_code)
		  .append(", err_reason=").append(err_reason);
		return sb.toString();
	}
}
