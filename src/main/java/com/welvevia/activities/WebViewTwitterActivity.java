/*
 * Shows a web page whose address arrives in the EXTRA_URL extra, with JavaScript and DOM storage
 * on, under a custom action bar that offers only a back control and a title string. A
 * WebViewClient watches page navigations. Once a navigation targets the callback address, the
 * activity hands the verifier query parameter back to its caller as a RESULT_OK result and
 * finishes. The remaining lifecycle overrides only call the base class.
 */
package com.welvevia.activities;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrifen.dev.utilities.FormatUtility;
import com.welvevia.MASCBaseActivity;
import com.welvevia.R;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;

public class WebViewTwitterActivity extends MASCBaseActivity implements View.OnClickListener
{
    /**
     * Key of the intent extra holding the start address; onCreate reads it with an empty default.
     */
    public static String  EXTRA_URL = "extra_url";

    @Override
    protected void dataServiceStarted()
    {
        
    }

    @Override
    protected void sendGoogleAnalyticsTracker()
    {
        // Passes analytics reporting for this screen to the shared Functions helper.
        Functions.sendGoogleAnalyticsTracker(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(final Bundle paramBundle)
    {
        super.onCreate(paramBundle);
        // The WebView is looked up on the inflated layout rather than on the activity, which works
        // before setContentView attaches it.
        View view = View.inflate(this, R.layout.webview, null);
        WebView webview = (WebView)view.findViewById(R.id.webviewWebview);
        setContentView(view);
        ActionBar actionBar = getActionBar();
        // getActionBar returns null when the theme has no action bar; the page then loads without
        // the custom bar.
        if (actionBar != null)
        {
            // Hiding home, title and logo leaves only the custom view visible.
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            View mCustomView = View.inflate(this, R.layout.actionbar, null);
            RelativeLayout actionbarIconDrawer = (RelativeLayout)mCustomView.findViewById(R.id.actionbarIconDrawer);
            RelativeLayout actionbarIconPrevious = (RelativeLayout)mCustomView.findViewById(R.id.actionbarIconPrevious);
            RelativeLayout actionbarIconEllipsis = (RelativeLayout)mCustomView.findViewById(R.id.actionbarIconEllipsis);
            RelativeLayout actionbarIconNew = (RelativeLayout)mCustomView.findViewById(R.id.actionbarIconNew);
            TextView actionbarTitle = (TextView)mCustomView.findViewById(R.id.actionbarTitle);
            actionBar.setCustomView(mCustomView);
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));
            // Of the four icons only the previous one stays visible, and its clicks reach onClick
            // below.
            actionbarIconDrawer.setVisibility(View.GONE);
            actionbarIconPrevious.setVisibility(View.VISIBLE);
            actionbarIconEllipsis.setVisibility(View.GONE); 
            actionbarIconNew.setVisibility(View.GONE);                
            actionbarIconPrevious.setOnClickListener(this);
            actionbarTitle.setText(R.string.twitter_string);
        }
        // Both settings apply to every page this view loads, including ones reached after the
        // first address.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.setWebChromeClient(new WebChromeClient()); 
        webview.setWebViewClient(new WebViewClient()
        {
            // A navigation ends this activity only when it reaches the callback address, with the
            // verifier or, when sign-in was cancelled or denied, without it; other addresses load
            // in the view as usual.
            public boolean shouldOverrideUrlLoading(WebView webView, String url) 
            {
                // The verifier is read before the prefix check, so the log line runs on every
                // navigation; it records only whether a verifier is present, not its value.
                Uri uri = Uri.parse(url);
                String oauthTokenSecret = uri.getQueryParameter(getString(R.string.twitter_oauth_verifier));
                MASCLog.w(getBaseContext(), "shouldOverrideUrlLoading verifier received:" + (oauthTokenSecret != null) + "***");
                // Returning false lets the WebView load the address itself.
                if (!url.startsWith(getString(R.string.twitter_callback))) return(false);
                Intent intent = new Intent();
                // The result is keyed by the same resource string that named the query parameter,
                // so the caller reads it back with that string; the value is null when the
                // parameter was absent.
                intent.putExtra(getString(R.string.twitter_oauth_verifier), oauthTokenSecret);
                setResult(RESULT_OK, intent);
                finish();           
                return(true);
            }
        });
        // Without extras nothing is loaded and the view stays empty.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            String urlString = bundle.getString(EXTRA_URL, "");
            MASCLog.w(this, "TwitterWeb url:" + urlString + "***");
            // A missing extra yields the empty default, which goes through FormatUtility.isValid
            // like any other value before loading.
            if (FormatUtility.isValid(urlString)) webview.loadUrl(urlString);
        }
    }

    /**
     * These lifecycle overrides add nothing to the base class behavior.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }    
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view)
    {
        // Only the previous icon is wired to this listener, and it takes the same path as the
        // system back key.
        if (view.getId() == R.id.actionbarIconPrevious) onBackPressed();
    }
}
