package com.velnovo.kxpadparent;

/** What the tests rely on from stubs/server/seed.json and the stand-in server's messages. */
final class Seed {
	static final String PAD_USER = "13800000001", PAD_PASSWORD = "123456";
	static final String NO_PAD_USER = "13800000002", NO_PAD_PASSWORD = "654321";
	static final String FREE_PAD = "KX0003";
	static final String WRONG_PASSWORD_MSG = "用户名或密码错误", BAD_SIGN_MSG = "签名验证失败";
	static final String UNKNOWN_PAD_MSG = "平板不存在";

	private Seed() {
	}
}
