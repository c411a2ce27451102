/*
 * Walks from launch through login and register to the agreement page, using Stub.follow to pick up
 * each started activity. It then checks the WebView's last loaded URL and fetches that URL with
 * java.net.URL to check the body, so the host must answer. Finally it feeds progress values
 * straight to the page's WebChromeClient and checks the progress bar.
 */
package com.velnovo.kxpadparent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.velnovo.kxpadparent.activity.Act10Login;
import com.velnovo.kxpadparent.activity.Act11Register;
import com.velnovo.kxpadparent.activity.ActUseArgeement;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The register screen's agreement line opens the privacy page with a progress bar. */
public class AgreementTest extends AppTest {

	@Test
	public void agreementLineLoadsThePrivacyPage() throws Exception {
		Act10Login login = Stub.follow(Stub.launch(), Act10Login.class);
		login.findViewById(R.id.tv_right).performClick();
		Act11Register register = Stub.follow(login, Act11Register.class);
		register.findViewById(R.id.tv_agreement).performClick();
		ActUseArgeement page = Stub.follow(register, ActUseArgeement.class);

		WebView web = page.findViewById(R.id.about_web);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("http://api.tutor.learnpad.example/m/privacy", url);
		String body = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(body, body.contains("我们不会把这些信息提供给第三方"));

		ProgressBar bar = page.findViewById(R.id.progressBar);
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		// 100 comes first, then 40, to check that completion hides the bar and that a later
		// partial load shows it again with that progress.
		chrome.onProgressChanged(web, 100);
		assertEquals(View.GONE, bar.getVisibility());
		chrome.onProgressChanged(web, 40);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(40, bar.getProgress());
	}
}
