package com.velnovo.component.pay;

/**
 * A payment's outcome. Codes: 1 paid, 2 awaiting confirmation, 3 failed, 4 bad signature,
 * 5 no wallet app, 6 cancelled, 7 bad order.
 */
public class PayResult {
	private final int code;
	private final String msg;

	public PayResult(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public int getCode() {
		return code;
	}
}
