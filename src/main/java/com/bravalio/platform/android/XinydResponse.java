package com.bravalio.platform.android;

/**
 * The outcome of an SDK call: a code ({@code mid << 16 | flags}, or a plain number), a message and
 * optional data. The low 16 bits are zero on success.
 */
public class XinydResponse {
	private final int code;
	private final String msg;
	private final String data;

	public XinydResponse(int code, String msg, String data) {
		this.code = code;
		this.msg = msg;
		this.data = data;
	}

	public int getShortErrorCode() {
		// Drops the mid. For example, 0x06020003 gives 3.
		return code & 0xFFFF;
	}

	public String getMsg() {
		return msg;
	}

	public String getData() {
		return data;
	}

	public boolean isSuccess() {
		// For example, 0x06020000 succeeds, and a plain nonzero number under 65536 fails.
		return getShortErrorCode() == 0;
	}
}
