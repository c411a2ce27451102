package com.velnovo.kxpadparent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test starts from the stand-in server's seed and ends with no request in flight. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void resetServer() {
		Stub.reset();
	}

	@After
	public void settle() {
		Stub.settle();
	}
}
