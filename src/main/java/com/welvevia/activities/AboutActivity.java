/*
 * Shows a page of text under a title taken from intent extras, with fallbacks from resources. When
 * ABOUT_USE_WEBVIEW is set, the message is loaded as HTML into a WebView from Functions. Otherwise
 * it is shown as plain text in a padded TextView inside a ScrollView.
 */
package com.welvevia.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrifen.dev.utilities.Utilities;
import com.welvevia.MASCBaseActivity;
import com.welvevia.R;
import com.welvevia.wrappers.Functions;

/**
 * Shows a page of text under its title: HTML in a WebView when ABOUT_USE_WEBVIEW is set (privacy
 * policy, terms of use), plain text otherwise. Without extras it is the About page: the app's name
 * and version.
 */
public class AboutActivity extends MASCBaseActivity
{
	public static final String ABOUT_PAGE_TITLE = "aboutPageTitle";
	public static final String ABOUT_PAGE_MESSAGE = "aboutPageMessage";
	public static final String ABOUT_USE_WEBVIEW = "aboutUseWebview";

	@Override
	protected void dataServiceStarted()
	{
		// Nothing to do when the data service starts
	}

	@Override
	protected void sendGoogleAnalyticsTracker()
	{
		Functions.sendGoogleAnalyticsTracker(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Each extra falls back on its own: a missing title gives the About string, and a missing
		// message gives the app name and version line.
		String title = getIntent().getStringExtra(ABOUT_PAGE_TITLE);
		String message = getIntent().getStringExtra(ABOUT_PAGE_MESSAGE);
		if (title == null)
			title = getString(R.string.about_string);
		if (message == null)
			message = getString(R.string.masc_app_name) + " Version " + Utilities.getApplicationVersionName(this);
		setTitle(title);

		if (getIntent().getBooleanExtra(ABOUT_USE_WEBVIEW, false))
		{
			WebView webView = Functions.initializeWebView(this);
			// loadDataWithBaseURL takes the HTML with the UTF-8 encoding stated. With a null base
			// URL, relative links have nothing to resolve against.
			webView.loadDataWithBaseURL(null, message, "text/html", "UTF-8", null);
			setContentView(webView);
		}
		else
		{
			// 16 dp in pixels: on a density of 3 this gives 48.
			int padding = (int) (16 * getResources().getDisplayMetrics().density);
			TextView textView = new TextView(this);
			textView.setPadding(padding, padding, padding, padding);
			textView.setText(message);
			// The ScrollView lets a long text scroll; the TextView is its single child.
			ScrollView scrollView = new ScrollView(this);
			scrollView.addView(textView);
			setContentView(scrollView);
		}
	}
}
