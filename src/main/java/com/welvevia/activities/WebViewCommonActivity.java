/*
 * Shows one URL passed in the intent. When the URL names an image file it appears as a full-screen
 * image overlay; otherwise it loads in a WebView with JavaScript and DOM storage on. An optional
 * custom action bar shows only a Previous button and the page title. Tapping the overlay image
 * opens another instance of this activity on the stored ad destination URL, without a title bar
 * and with request code 614; when that returns, this one finishes with RESULT_OK. Closing the
 * overlay finishes with RESULT_CANCELED, and both results carry back the long and int extras
 * received at start.
 */
package com.welvevia.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.wrappers.DebugLog;
import com.welvevia.MASCBaseActivity;
import com.welvevia.R;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

//
//	WebViewCommonActivity
//
//	extends MASCBaseActivity
//
//	implements OnClickListener
//
public class WebViewCommonActivity extends MASCBaseActivity
implements View.OnClickListener {

	//--------------------------------------------------------------------------------
	//
	//	Final constants
	//

	//	Activity intent extras
	public static String EXTRA_URL = "extra_url";
	/**
	 * Intent keys read in onCreate; callers put their values under these names, e.g.
	 * EXTRA_HAS_TITLE_BAR false to hide the action bar.
	 */
	public static String EXTRA_PAGE_TITLE = "extra_page_title";
	public static String EXTRA_HAS_TITLE_BAR = "extra_has_title_bar";
	/**
	 * EXTRA_LONG and EXTRA_INT play no part in display; they are returned unchanged in the result
	 * intent as intentLong and intentInt, each -1 when absent.
	 */
	public static String EXTRA_LONG = "extra_long";
	public static String EXTRA_INT = "extra_int";

	//--------------------------------------------------------------------------------
	//
	//	Private variables
	//
	private long extraLong;
	private int extraInt;

	//--------------------------------------------------------------------------------
	//
	//	Protected method implementation
	//
	
	@Override
	protected void dataServiceStarted() {
		//	Nothing to do when the data service starts
	}
	
	@Override
	protected void sendGoogleAnalyticsTracker() {
		Functions.sendGoogleAnalyticsTracker(this);
	}
	
	
	//--------------------------------------------------------------------------------
	//
	//	Android callbacks
	//
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults used when the intent has no extras: empty URL and title, a title bar, and -1
        // for both carried numbers.
        String pageTitle = "";
        String url = "";
        boolean hasTitleBar = true;
        extraLong = -1;
        extraInt = -1;
        
    	//	Get parameters from intent
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	url = extras.getString(EXTRA_URL,"");
        	pageTitle = extras.getString(EXTRA_PAGE_TITLE,"");
        	hasTitleBar = extras.getBoolean(EXTRA_HAS_TITLE_BAR,true);
        	
        	//	Carry around long, int
        	extraLong = extras.getLong(EXTRA_LONG,-1);
        	extraInt = extras.getInt(EXTRA_INT,-1);
        	
        	DebugLog.w(this,"pageTitle:" + (pageTitle != null ? pageTitle : "NULL") + "|hasTitleBar:" + hasTitleBar + "|extraLong:" + extraLong +  "|extraInt:" + extraInt + "|url:" + (url != null ? url : "NULL") + "***");
        }
        
        //------------------------------------------------------------
        //	Title bar
        if (hasTitleBar == false) {
        	//	No title bar
        	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
        	//	Own action bar background
	        ActionBar actionBar = this.getActionBar();
	        // The no-title request above comes before setContentView, as the window requires. With
	        // a title bar, the default home, title and logo are turned off so only the custom view
	        // shows.
	        if (actionBar != null) {
	        	//	Turn off home caret and home
	        	actionBar.setDisplayHomeAsUpEnabled(false);
	        	actionBar.setDisplayShowCustomEnabled(true);
	        	actionBar.setDisplayShowHomeEnabled(false);
	        	actionBar.setDisplayShowTitleEnabled(false);
	        	actionBar.setDisplayUseLogoEnabled(false);

	        	//	Use custom view
		        View actionbarView = View.inflate(this,R.layout.actionbar,null);
	    		// The shared action bar layout holds four icons; here only Previous is shown and
	    		// wired to onClick, and the rest are gone.
	    		RelativeLayout imageActionbarIconDrawer = (RelativeLayout) actionbarView.findViewById(R.id.actionbarIconDrawer);
	    		RelativeLayout imageActionbarIconPrevious = (RelativeLayout) actionbarView.findViewById(R.id.actionbarIconPrevious);
	    		RelativeLayout imageActionbarIconEllipsis = (RelativeLayout) actionbarView.findViewById(R.id.actionbarIconEllipsis);
	    		RelativeLayout imageActionbarIconNew = (RelativeLayout) actionbarView.findViewById(R.id.actionbarIconNew);
	    		TextView textViewActionbarTitle = (TextView) actionbarView.findViewById(R.id.actionbarTitle);
	            actionBar.setCustomView(actionbarView);
		        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));
	            
	            //	Drawer
	    		imageActionbarIconDrawer.setVisibility(View.GONE);

	    		//	Previous
	    		imageActionbarIconPrevious.setVisibility(View.VISIBLE);
	    		imageActionbarIconPrevious.setOnClickListener(this);

	    		//	Ellipses
	    		imageActionbarIconEllipsis.setVisibility(View.GONE);

	    		//	New item
	    		imageActionbarIconNew.setVisibility(View.GONE);
	    		
	    		//	Title
	    		textViewActionbarTitle.setText(pageTitle);
	        }
        }
        
        //---------------------------------------------
        //	Other controls
		View view = View.inflate(this,R.layout.webview,null);

		//	WebView
		WebView webviewWebview = (WebView) view.findViewById(R.id.webviewWebview);

		//	The image layout
		RelativeLayout imageLayout = (RelativeLayout) view.findViewById(R.id.webviewImageLayout);
		RelativeLayout imageCloseButton = (RelativeLayout) view.findViewById(R.id.webviewImageCloseButton);
		ImageView image = (ImageView) view.findViewById(R.id.webviewImage);

		//	Set up the layout view
		this.setContentView(view);

		// An empty URL loads nothing and leaves both the image layer and the WebView as the layout
		// defines them.
		if (FormatUtility.isValid(url)) {
			// A match anywhere in the URL counts, not only at the end, and only all-lower or
			// all-upper extensions are checked; e.g. a query string holding .png takes the image
			// path, while .Png does not.
			if (		(url.contains(".jpg") == true)
			||			(url.contains(".JPG") == true)
			||			(url.contains(".jpeg") == true)
			||			(url.contains(".JPEG") == true)
			||			(url.contains(".bmp") == true)
			||			(url.contains(".BMP") == true)
			||			(url.contains(".png") == true)
			||			(url.contains(".PNG") == true)
			||			(url.contains(".gif") == true)
			||			(url.contains(".GIF") == true)
			) {
				//	Loading an image (maybe for an ad)
				//	Open a fullscreen image dialog
				imageLayout.setVisibility(View.VISIBLE);

				//	Hookup listeners for x (close)
				imageCloseButton.setOnClickListener(this);
				
				//	Hookup listeners to go ahead and open the web content url for ad image
				image.setOnClickListener(this);

				//	Download the image with correct content url
				Functions.downloadImage(this,null,null,image,null,null,-1L,url,null,1080,false,-1);
			} else {
				webviewWebview.setVisibility(View.VISIBLE);

				//	Enabling JavaScript
				webviewWebview.getSettings().setJavaScriptEnabled(true);
				//	Enabling Local Storage API
				webviewWebview.getSettings().setDomStorageEnabled(true);

				webviewWebview.setWebChromeClient(new WebChromeClient());

				//	Do not hand over to the android browser
				webviewWebview.setWebViewClient(new WebViewClient() {
					// Returning the default false keeps link navigation inside this WebView
					// instead of handing it to an external browser.
					public boolean shouldOverrideUrlLoading(WebView view,String url) {
						return super.shouldOverrideUrlLoading(view,url);
					}
				});

				//	Url
				webviewWebview.loadUrl(url.startsWith("www.") ? "http://" + url : url);
			}
		}
    }
	
	@Override
    protected void onActivityResult(final int requestCode,final int resultCode,final Intent dataIntent) {
        super.onActivityResult(requestCode,resultCode,dataIntent);
    	MASCLog.w(this,"onActivityResult requestCode:" + requestCode + "|resultCode:" + resultCode + "|RESULT_OK:" + RESULT_OK + "|RESULT_CANCELED:" + RESULT_CANCELED + "***");

	    // 614 is the request code used when the overlay image opens the ad page. Its return ends
	    // this activity with RESULT_OK whatever result the child gave.
	    switch (requestCode) {
	    //	Ad content web view
        case 614: {
    		//	Finish earlier
    		finishImmediateActivity(RESULT_OK);
	    	break;
	    }
	    }
    }
	
	/**
	 * These lifecycle overrides only call through to the superclass.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}
		
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
    //--------------------------------------------------------------------------------
    //
    //	Private method
    //

	private void finishImmediateActivity(int activityResult) {
		MASCLog.w(this,"finishImmediateActivity activityResult:" + activityResult + "|INTENT_LONG:" + extraLong + "|INTENT_INT:" + extraInt + "***");
    	// The result always carries intentBoolean true plus the long and int received at start, so
    	// the caller can match it to what it passed; only the result code tells open from close.
    	Intent intent = new Intent();
    	intent.putExtra("intentBoolean",true);
    	intent.putExtra("intentLong",extraLong);
    	intent.putExtra("intentInt",extraInt);
        setResult(activityResult,intent);
        finish();
	}

    //--------------------------------------------------------------------------------
    //
    //	OnClickListener
    //

	@Override
	public void onClick(View view) {
    	switch(view.getId()) {
	    case R.id.actionbarIconPrevious: {
	    	// Previous takes the normal Back path, which finishes without calling setResult, so
	    	// the caller gets RESULT_CANCELED with no data.
	    	this.onBackPressed();
	    	break;
	    }
    	
	    // Opens the ad destination stored in preferences in a new instance of this activity
	    // without a title bar; its return is handled under request code 614 in onActivityResult.
	    case R.id.webviewImage: {
	    	//	Open a web view for this image's ad content url
        	String urlContent = SharedPreferencesWrapper.getAdDestinationUrl(this);
	    	
	    	//	Start the ad content dialog
            Intent intent = new Intent(this,WebViewCommonActivity.class);
        	intent.putExtra(WebViewCommonActivity.EXTRA_URL,urlContent);
        	intent.putExtra(WebViewCommonActivity.EXTRA_HAS_TITLE_BAR,false);
            this.startActivityForResult(intent,614);
	    	break;
	    }
			
	    // Closing the overlay returns RESULT_CANCELED with the carried extras.
	    case R.id.webviewImageCloseButton: {	    	
	    	//	Finish earlier
	    	finishImmediateActivity(RESULT_CANCELED);
	    	break;
	    }
    	}
	}
}
