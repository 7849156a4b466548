/*
 * Stand-in for Twitter Kit's TwitterAuthClient (not served by Maven Central). Twitter's sign-in
 * screen is not rebuilt: authorize starts a login intent for a result, and whoever drives the app
 * answers it with the extras token, secret, screen_name and user_id.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient
{
	public static final String ACTION_LOGIN = "com.twitter.sdk.android.core.identity.LOGIN";
	public static final int REQUEST_CODE = 140;

	private Callback<TwitterSession> pendingCallback;

	public void authorize(Activity activity, Callback<TwitterSession> callback)
	{
		pendingCallback = callback;

		Intent intent = new Intent(ACTION_LOGIN);
		intent.putExtra("consumer_key", TwitterCore.getInstance().getAuthConfig().consumerKey);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != REQUEST_CODE || pendingCallback == null)
		{
			return;
		}

		Callback<TwitterSession> callback = pendingCallback;
		pendingCallback = null;

		if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("token"))
		{
			TwitterSession session = new TwitterSession(
				new TwitterAuthToken(data.getStringExtra("token"), data.getStringExtra("secret")),
				data.getLongExtra("user_id", 0), data.getStringExtra("screen_name"));
			TwitterCore.getInstance().getSessionManager().setActiveSession(session);
			callback.success(new Result<TwitterSession>(session));
		}
		else
		{
			callback.failure(new TwitterException("Login cancelled or failed", null));
		}
	}
}
