// Starts the stand-in back end (StubServer, not the real server) once, before the tests run.
// Surefire names this class as a listener; it runs outside Robolectric's sandbox.
package stubserver;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StubServerListener extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        StubServer.startOnce();
    }
}
