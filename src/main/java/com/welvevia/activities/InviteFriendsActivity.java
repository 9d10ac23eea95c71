/*
 * Hosts the invite-friends screen and sends the user's invitation code out through Facebook,
 * Twitter, email or an in-app text message. The Facebook path uses the SDK share dialog, and every
 * activity result is fed to callbackManager. Twitter is a two-step OAuth flow. onTwitterShare
 * builds a client and request token and opens WebViewTwitterActivity with code 613. The result
 * handler passes the returned verifier to verifyTwitter, which gets an access token, stores it
 * with the user's name and posts through APIRequest.shareTwitter. The reply comes back in
 * onBackendResponse and is shown as a toast.
 */
package com.welvevia.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.view.Menu;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.ViewUtility;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.facebook.CallbackManager;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.welvevia.MASCBaseFragment;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.fragments.FooterNewMessageFragment;
import com.welvevia.fragments.InviteFriendsFragment;
import com.welvevia.listeners.APIListener;
import com.welvevia.listeners.InviteFriendsListener;
import com.welvevia.wrappers.APIRequest;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import org.json.JSONException;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class InviteFriendsActivity extends TopActivity implements APIListener, InviteFriendsListener
{
	/**
	 * Receives the activity results forwarded from onTopActivityActivityResult so the share dialog
	 * can complete.
	 */
	private CallbackManager callbackManager;
	private ShareDialog shareDialog;
	/**
	 * Static, set in onTwitterShare and read in verifyTwitter; because a static belongs to the
	 * class, a different instance of this activity handling the login result still sees it.
	 */
	private static Twitter twitter;
	
	/**
	 * Twitter credentials and callback URL, read from string resources in onTopActivityCreate and
	 * null until then.
	 */
	private String consumerKey = null;
	private String consumerSecret = null;
	private String callbackUrl = null;
	/**
	 * Holds the extra key under which the web view returns the verifier, not the verifier itself.
	 */
	private String oAuthVerifier = null;
	
	/**
	 * Request token from the first OAuth step; verifyTwitter must exchange the verifier against
	 * this same token.
	 */
	private static RequestToken requestToken;
	
	@Override
	protected void onTopActivityCreate(Fragment fragmentOnStack)
	{
		MASCLog.w(this, "onTopActivityCreate fragmentOnStack:" + (fragmentOnStack != null ? fragmentOnStack.getClass().getName() : "NULL") + "***");
		
		if(!(fragmentOnStack instanceof InviteFriendsFragment))
		{
			setFragment(true, 110, -1, null);
		}
		
		callbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(this);
		
		consumerKey = getString(R.string.twitter_consumer_key);
		consumerSecret = getString(R.string.twitter_consumer_secret);
		callbackUrl = getString(R.string.twitter_callback);
		oAuthVerifier = getString(R.string.twitter_oauth_verifier);
		
		// A permit-all thread policy lets the blocking Twitter4J calls in onTwitterShare and
		// verifyTwitter run on the main thread without StrictMode's network check stopping them.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
	}
	
	@Override
	protected void onTopActivityPostCreate() {}
	
	@Override
	protected void onTopActivityStart()
	{
		MASCLog.w(this, "onTopActivityStart");
		confirmExit = false;
	}
	
	@Override
	protected void onTopActivityResume(MASCBaseFragment fragmentOnStack)
	{
		MASCLog.w(this, "onTopActivityResume fragment:" + (fragmentOnStack != null ? fragmentOnStack.getClass().getName() : "NULL") + "***");
	}
	
	@Override
	protected void onTopActivityRestoreInstanceState(Bundle savedInstanceState) {}
	
	@Override
	protected void onTopActivityCreateOptionsMenu(Menu menu, MASCBaseFragment fragmentOnStack) {}
	
	@Override
	protected void onTopActivityPrepareOptionsMenu(Menu menu) {}

	@Override
	protected boolean onTopActivityActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Every result goes to the Facebook callback manager first, whatever its request code.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		
		// 613 matches the code used to start WebViewTwitterActivity in onTwitterShare; the
		// verifier is read from the extra whose key is the oauth-verifier resource string.
		if(resultCode == RESULT_OK && requestCode == 613)
		{
			String oauthVerifier = data.getExtras().getString(oAuthVerifier);
			verifyTwitter(oauthVerifier);
		}
		
		return false;
	}
	
	@Override
	protected boolean onTopActivityBackPressed(Fragment fragment, Fragment fragmentOnStack)
	{
		MASCLog.w(this, "onTopActivityBackPressed fragment:" + (fragment != null ? fragment.getClass().getName() : "NULL") + "|fragmentOnStack:" + (fragmentOnStack != null ? fragmentOnStack.getClass().getName() : "NULL") + "***");
		
		if(fragment instanceof InviteFriendsFragment || fragmentOnStack instanceof InviteFriendsFragment)
		{
			finish();
			return false;
		}
		
		return true;
	}
	
	@Override
	protected void onTopActivityStop() {}
	
	@Override
	protected Bundle onTopActivitySaveInstanceState(Bundle outState)
	{
		return outState;
	}
	
	@Override
	protected void onTopActivityDestroy()
	{
		setPreviousFragment(false);
	}
	
	
	/* ============ */
	/* Other Event Methods */
	/* ============ */
	private void verifyTwitter(String oauthVerifier)
	{
		MASCLog.w(this, "verifyTwitter verifier:" + (oauthVerifier != null ? "<present>" : "NULL") + "***");
		
		try
		{
			// Exchanges the request token plus verifier for an access token, then looks up the
			// user's display name by id; if either network call fails, the failure is only logged,
			// nothing is stored and nothing is shared.
			AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, oauthVerifier);
			long userID = accessToken.getUserId();
			User user = twitter.showUser(userID);
			String username = user.getName();
			
			// Stored before sharing, so the token and name are kept even if the share request that
			// follows fails.
			SharedPreferencesWrapper.setTwitterData(this, accessToken, username);
			
			shareOnTwitter();
		}
		catch(Exception e)
		{
			MASCLog.print(this, e);
		}
	}
	
	private void shareOnTwitter()
	{
		// The tweet is the message resource, two spaces, the account's invitation code, two spaces
		// and the invite link with r=2; Facebook uses r=1 and the text message uses r=4.
		String tweetText = getString(R.string.share_twitter_message_1) + "  " + SharedPreferencesWrapper.getAccountInvitationCode(this) + "  https://invite.example/get?r=2";
		
		APIRequest.shareTwitter(this, this, null, tweetText, consumerKey, consumerSecret);
	}
	
	
	/* ============ */
	/* Backend Methods */
	/* ============ */
	@Override
	public void onBackendResponse(int requestCode, String returnString)
	{
		MASCLog.e(this, "onBackendResponse requestCode:" + requestCode + "|response:" + (returnString != null ? returnString : "NULL") + "***");
		
		if(requestCode == Constants.API_TWITTER_SHARE)
		{
			try
			{
				// Starts from an empty object, so a null or blank reply yields empty strings for
				// both fields and shows no toast.
				JSONObjectWrapper jReturnObject = new JSONObjectWrapper();
				
				if(FormatUtility.isValidTrim(returnString))
				{
					jReturnObject = new JSONObjectWrapper(returnString.trim());
				}
				
				String successString = jReturnObject.get("returnString", "");
				String errorString = jReturnObject.get("errorString", "");
				
				MASCLog.w(this, "returnString:" + successString + "|errorString:" + errorString + "***");
				
				// A non-empty returnString wins; errorString is shown only when there is no
				// success text.
				if(FormatUtility.isValid(successString))
				{
					ViewUtility.showToast(this, "Shared on Twitter!", true);
				}
				
				else if(FormatUtility.isValid(errorString))
				{
					ViewUtility.showToast(this, "Error: " + errorString, true);
				}
			}
			
			catch(JSONException jsonException)
			{
				// An unparseable reply is only logged, and the user sees no message.
				MASCLog.print(this, jsonException);
			}
		}
	}
	
	
	/* ============ */
	/* Custom Listeners */
	/* ============ */
	@Override
	public void onFacebookShare()
	{
		// If the share dialog cannot show link content, the tap does nothing.
		if(ShareDialog.canShow(ShareLinkContent.class))
		{
			String shareMessage = getString(R.string.share_facebook_message_1) + " " + SharedPreferencesWrapper.getAccountInvitationCode(this) + "\n\nhttps://invite.example/get?r=1";
			
			// The quote carries the invitation code and the r=1 link, while the content URL is the
			// site root.
			ShareLinkContent linkContent = new ShareLinkContent.Builder().setQuote(shareMessage).setContentTitle("Join MASC!").setContentDescription("Protect your real phone number.").setContentUrl(Uri.parse("https://invite.example"))
					.setShareHashtag(new ShareHashtag.Builder().setHashtag("#JoinMASC").build()).build();
			
			shareDialog.show(linkContent);
		}
	}
	
	@Override
	public void onTwitterShare()
	{
		if(!SharedPreferencesWrapper.isTwitterLoggedIn(this))   // check if user already logged into twitter
		{
			// When not logged in, a fresh client is built from the resource credentials, replacing
			// any earlier static one, and a new request token is fetched for the callback URL.
			ConfigurationBuilder builder = new ConfigurationBuilder();
			builder.setOAuthConsumerKey(consumerKey);
			builder.setOAuthConsumerSecret(consumerSecret);
			Configuration configuration = builder.build();
			
			twitter = (new TwitterFactory(configuration)).getInstance();
			
			try
			{
				requestToken = twitter.getOAuthRequestToken(callbackUrl);
				
				Intent intent = new Intent(this, WebViewTwitterActivity.class);
				intent.putExtra(WebViewTwitterActivity.EXTRA_URL, requestToken.getAuthenticationURL());
				// The login result comes back to onTopActivityActivityResult under request code
				// 613.
				startActivityForResult(intent, 613);
			}
			catch(TwitterException e)
			{
				// If fetching the request token fails, only a log entry is written and the web
				// view is not opened.
				MASCLog.print(this, e);
			}
		}
		
		else
		{
			// Already logged in: the tweet is shared straight away, with no new client or token.
			shareOnTwitter();
		}
	}
	
	@Override
	public void onEmailShare()
	{
		String message = getString(R.string.share_email_message_1) + "  " + SharedPreferencesWrapper.getAccountInvitationCode(this) + getString(R.string.share_email_message_2);
		
		// A mailto URI with an empty address leaves the recipient to the user; the chooser lists
		// the apps that handle ACTION_SENDTO.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
		intent.putExtra(Intent.EXTRA_SUBJECT, "I thought you might like to give this a try.");
		intent.putExtra(Intent.EXTRA_TEXT, message);
		startActivity(Intent.createChooser(intent, "Choose Which Email Client to Use:"));
	}
	
	@Override
	public void onTextShare()
	{
		String shareMessage = getString(R.string.share_text_message_1) + "  " + SharedPreferencesWrapper.getAccountInvitationCode(this) + "  https://invite.example/get?r=4";
		
		final MASCBaseFragment fragment = (MASCBaseFragment) ((MascApplication) getApplication()).getFragment();
		
		MASCLog.w(this, "onTextShare fragment:" + (fragment != null ? fragment.getClass().getName() : "NULL") + "***");
		
		// The composer is pushed only if the fragment the application reports is not already a
		// new-message footer, so repeated taps do not stack a second one.
		if(!(fragment instanceof FooterNewMessageFragment))
		{
			setFragment(true, 120, -1, "@#@#@@#@#@" + shareMessage);   // append string to message body
		}
	}
}
