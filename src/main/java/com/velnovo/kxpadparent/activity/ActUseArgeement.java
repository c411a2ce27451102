/*
 * Shows the usage agreement page in a WebView under a progress bar that tracks page loading.
 */
package com.velnovo.kxpadparent.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnovo.kxpadparent.R;
import com.velnovo.xbase.BaseActivity;

public class ActUseArgeement extends BaseActivity implements View.OnClickListener {
	private WebView about_web;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_use_argeement);
		initTitle();
		initView();
	}

	private void initTitle() {
		TextView title_tv = (TextView) findViewById(R.id.title);
		title_tv.setText(getResources().getString(R.string.self_about_argeement));
		ImageView iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setVisibility(View.VISIBLE);
		iv_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void initView() {
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		about_web = (WebView) findViewById(R.id.about_web);
		// The progress bar hides at 100 and becomes visible again when a later load reports lower
		// progress.
		about_web.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					// Checked before updating because the bar was hidden when an earlier load
					// finished.
					if (View.GONE == progressBar.getVisibility()) {
						progressBar.setVisibility(View.VISIBLE);
					}
					progressBar.setProgress(newProgress);
				}
				// Passes the progress on to WebChromeClient after updating the bar.
				super.onProgressChanged(view, newProgress);

			}
		});
		about_web.loadUrl("http://api.tutor.learnpad.example/m/privacy");
	}

	@Override
	public void onClick(View view) {
		// Closes the screen on any click routed here.
		finish();
	}

}
