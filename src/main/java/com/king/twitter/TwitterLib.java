/*
 * Connects a native game layer to the Twitter Kit SDK for login, token access, logout, tweet and
 * app-card composing, direct messages and user lookup. Each public operation takes an opaque
 * nativePointer from the caller and hands it back unchanged through one of the private native
 * callbacks. The constructor must run while ActivityHelper holds an activity, and initialize must
 * run before open, isAuthorized and the token, message and lookup methods, since they use
 * mTwitterCore and mTwitterAuthClient without checking for null. Composer outcomes come back in
 * two ways: plain tweets through onActivityResult with request code 101, and app cards through the
 * broadcast receiver registered in the constructor.
 */
package com.king.twitter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import com.king.core.GameActivity;
import com.king.core.GameLib;
import com.king.core.activityhelper.ActivityHelper;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterApiException;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.tweetcomposer.Card;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Implements the listener so that ActivityHelper forwards activity results here, both for the
 * tweet composer and for the login flow started by the auth client.
 */
public class TwitterLib implements ActivityHelper.ActivityResultListener
{
	private static final String TAG = "TwitterLib";

	/**
	 * Keeps the tweet composer's result apart from the request codes the auth client uses for its
	 * own login activity.
	 */
	private static final int TWEET_COMPOSER_REQUEST_CODE = 101;

	private TwitterCore mTwitterCore;

	private TwitterAuthClient mTwitterAuthClient;

	/**
	 * Set only by the authorize callback in open and cleared by close; while set it takes priority
	 * over the stored session in both token getters.
	 */
	private TwitterAuthToken mCachedAuthToken; // Used if successfully authenticated

	/**
	 * postTweet stores these two values because the composer's result intent carries neither, and
	 * onActivityResult needs them for the callback; a second postTweet overwrites the first one's
	 * values.
	 */
	private String mComposerUserId;
	private long mComposerNativePointer = 0;

	/**
	 * Holds its own user id and pointer for app cards, separate from the postTweet fields above.
	 */
	private TweetComposerResultReceiver mComposerResultReceiver;

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		GameLib.logInfo(TAG, "onActivityResult() - " + requestCode + " - " + resultCode);

		// Any result with code 101 is reported as a success with tweet id 0, whatever resultCode
		// is; other codes go to the auth client so its authorize callback can fire, and are
		// dropped if initialize has not run yet.
		if (requestCode == TWEET_COMPOSER_REQUEST_CODE)
		{
			onComposeTweetSuccess(mComposerUserId, 0, mComposerNativePointer);
		}
		else
		{
			if (mTwitterAuthClient != null)
			{
				mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	public TwitterLib()
	{
		GameLib.logInfo(TAG, "TwitterLib constructor");

		// Registered here and removed in destroy, so each instance should be destroyed once to
		// stop getting results.
		ActivityHelper.getInstance().addActivityResultListener(this);

		// Add broadcast receiver - needed to handle the composer success/fail broadcasts

		mComposerResultReceiver = new TweetComposerResultReceiver();

		// These are the actions the composer broadcasts when an upload succeeds or fails;
		// onReceive checks for the same two strings.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS");
		intentFilter.addAction("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE");

		Activity activity = ActivityHelper.getInstance().getActivity();
		Context context = activity.getApplicationContext();
		// On API 33 and later the three-argument form is used with RECEIVER_NOT_EXPORTED, so apps
		// outside this one cannot deliver these actions to the receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			context.registerReceiver(mComposerResultReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			context.registerReceiver(mComposerResultReceiver, intentFilter);
		}
	}

	public void destroy()
	{
		GameLib.logInfo(TAG, "destroy()");

		// Undoes both registrations from the constructor, using the same application context the
		// receiver was registered with.
		ActivityHelper.getInstance().removeActivityResultListener(this);

		// Remove broadcast receiver

		Activity activity = ActivityHelper.getInstance().getActivity();
		Context context = activity.getApplicationContext();
		context.unregisterReceiver(mComposerResultReceiver);
		mComposerResultReceiver = null;
	}

	// Initialize Fabric and create the one (and only) TwitterAuthClient instance used
	// for authentication
	public void initialize(String consumerKey, String consumerSecret)
	{
		GameLib.logInfo(TAG, "initialize() - " + consumerKey);

		// Fabric.with starts the core and composer kits; the TwitterCore is kept because later
		// methods read sessions and the version from it.
		TwitterAuthConfig authConfig = new TwitterAuthConfig(consumerKey, consumerSecret);

		mTwitterCore = new TwitterCore(authConfig);
		Fabric.with(ActivityHelper.getInstance().getActivity(), mTwitterCore, new TweetComposer());

		mTwitterAuthClient = new TwitterAuthClient();
	}

	public void open(final long nativePointer)
	{
		GameLib.logInfo(TAG, "open() - " + nativePointer);

		// With an active session left from an earlier run, success is reported at once and no
		// login screen is shown.
		if (isAuthorized())
		{
			// Already logged in (authorized)

			GameLib.logInfo(TAG, "Already connected");

			onOpenSuccess(nativePointer);
		}
		else
		{
			// Authorize

			GameLib.logInfo(TAG, "Trying to authorize Twitter.");

			// The login screen's result returns through onActivityResult, which forwards it to
			// this client so that one of the two callbacks below runs.
			mTwitterAuthClient.authorize(ActivityHelper.getInstance().getActivity(), new Callback<TwitterSession>()
			{
				@Override
				public void success(Result<TwitterSession> twitterSessionResult)
				{
					String userName = twitterSessionResult.data.getUserName();

					// Caching the token lets the getters skip the session manager after a login in
					// this run.
					mCachedAuthToken = twitterSessionResult.data.getAuthToken();

					GameLib.logInfo(TAG, "Successfully connected as " + userName);

					onOpenSuccess(nativePointer);
				}

				@Override
				public void failure(TwitterException e)
				{
					GameLib.logInfo(TAG, "Connect failed.");

					// Failures always report error code 0; the exception's details are only
					// logged, not passed on.
					onOpenFailed(0, nativePointer);
				}
			});
		}
	}

	/**
	 * Resolves the token in three steps: the cached token from this run, then the active session's
	 * token, then the literal "unathorized" when there is no session.
	 */
	public String getAccessToken()
	{
		GameLib.logInfo(TAG, "getAccessToken()");

		String accessToken;

		if (mCachedAuthToken != null)
		{
			// Successful login - return cached access token

			accessToken = mCachedAuthToken.token;
		}
		else
		{
			if (isAuthorized())
			{
				// Successful login from previous invocation of app - access token must be fetched from session

				SessionManager<TwitterSession> sessionManager = mTwitterCore.getSessionManager();
				TwitterSession session = sessionManager.getActiveSession();
				TwitterAuthToken token = session.getAuthToken();

				accessToken = token.token;
			}
			else
			{
				// Not logged in

				accessToken = "unathorized";
			}
		}

		return accessToken;
	}

	/**
	 * Uses the same order of lookups as getAccessToken, returning the secret instead of the token.
	 */
	public String getAccessTokenSecret()
	{
		GameLib.logInfo(TAG, "getAccessTokenSecret()");

		String accessTokenSecret;

		if (mCachedAuthToken != null)
		{
			// Successful login - return cached access token secret

			accessTokenSecret = mCachedAuthToken.secret;
		}
		else
		{
			if (isAuthorized())
			{
				// Successful login from previous invocation of app - access token secret must be fetched from session

				SessionManager<TwitterSession> sessionManager = mTwitterCore.getSessionManager();
				TwitterSession session = sessionManager.getActiveSession();
				TwitterAuthToken token = session.getAuthToken();

				accessTokenSecret = token.secret;
			}
			else
			{
				// Not logged in

				accessTokenSecret = "unathorized";
			}
		}

		return accessTokenSecret;
	}

	public void close()
	{
		GameLib.logInfo(TAG, "close()");

		// The null check lets close be called before initialize without touching the SDK; it also
		// does nothing when there is no session.
		if (mTwitterCore != null)
		{
			if (isAuthorized())
			{
				// Clear session (logout)

				mTwitterCore.getSessionManager().clearActiveSession();
				mTwitterCore.logOut();

				// Clear cached auth token

				mCachedAuthToken = null;

				GameLib.logInfo(TAG, "Logged out of Twitter");
			}
		}
	}

	public String getSdkVersion()
	{
		GameLib.logInfo(TAG, "getSdkVersion()");

		return mTwitterCore.getVersion();
	}

	public boolean isNativeAppInstalled()
	{
		// Try to resolve twitter:// - based intent using PackageManager

		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://status"));

		Activity activity = ActivityHelper.getInstance().getActivity();
		PackageManager packageManager = activity.getApplicationContext().getPackageManager();
		List<ResolveInfo> activities = packageManager.queryIntentActivities(browserIntent, 0);

		return activities.size() > 0;
	}

	public boolean isAuthorized()
	{
		GameLib.logInfo(TAG, "isAuthorized()");

		SessionManager<TwitterSession> sessionManager = mTwitterCore.getSessionManager();

		// Authorized means a session manager exists and holds an active session; isAuthorized does
		// not check whether the token is still valid.
		return sessionManager != null && sessionManager.getActiveSession() != null;
	}

	public void postTweet(long nativePointer, String userId, String text, String url, String imagePath)
	{
		GameLib.logInfo(TAG, "postTweet() - " + userId + " - " + text + " - " + url + " - " + imagePath);

		mComposerNativePointer = nativePointer;
		mComposerUserId = userId;

		URL parsedUrl = null;

		try
		{
			// On a malformed URL the warning is logged and parsedUrl stays null, so null is handed
			// to url() and the composer still opens.
			parsedUrl = new URL(url);
		}
		catch (MalformedURLException e)
		{
			GameLib.logWarning(TAG, "Failed to compose URL from " + url + "\n" + e.toString());
		}

		Activity activity = ActivityHelper.getInstance().getActivity();
		Context context = activity.getApplicationContext();

		TweetComposer.Builder builder = new TweetComposer.Builder(context).
			text(text).
			url(parsedUrl).
			image(Uri.fromFile(new File(imagePath)));

		Intent intent = builder.createIntent();

		// Launching for a result with code 101 is what routes the outcome back to
		// onActivityResult.
		activity.startActivityForResult(intent, TWEET_COMPOSER_REQUEST_CODE);
	}

	public void postAppCard(final long nativePointer, final String userId, final String imagePath, final String iPhoneId, String iPadId, String[] hashTags)
	{
		GameLib.logInfo(TAG, "postAppCard() - " + userId + " - " + imagePath + " - " + iPhoneId + " - " + iPadId);

		// All three strings must be non-empty; otherwise failure is reported at once with error
		// code 0 and no composer is shown.
		if (imagePath.length() > 0  &&  iPhoneId.length() > 0  &&  iPadId.length() > 0)
		{
			// The composer result arrives as a broadcast, handled by the result receiver

			mComposerResultReceiver.mNativePointer = nativePointer;
			mComposerResultReceiver.mUserId = userId;

			Activity activity = ActivityHelper.getInstance().getActivity();
			Context context = activity.getApplicationContext();

			Card card = new Card.AppCardBuilder(context).
				imageUri(Uri.fromFile(new File(imagePath))).
				iPhoneId(iPhoneId).
				iPadId(iPadId).
				build();

			ComposerActivity.Builder builder = new ComposerActivity.Builder(context).
				session(mTwitterCore.getSessionManager().getActiveSession()).
				card(card).
				hashtags(hashTags);

			// Started without a request code, so onActivityResult never sees this composer; only
			// the broadcast receiver reports the result.
			activity.startActivity(builder.createIntent());
		}
		else
		{
			GameLib.logWarning(TAG, "Failed to create app card. Check that a valid image, iPhone app ID and iPad app ID were submitted.");
			onComposeTweetFailed(userId, "Unknown error", 0, nativePointer);
		}
	}

	/**
	 * Retrofit interfaces that TwitterApiClient turns into signed requests for the active session;
	 * the paths are relative to the client's API base URL.
	 */
	private interface DirectMessagesService
	{
		@POST("/1.1/direct_messages/new.json")
		Call<ResponseBody> newWithScreenName(@Query("screen_name") String screenName, @Query("text") String text);

		@POST("/1.1/direct_messages/new.json")
		Call<ResponseBody> newWithUserId(@Query("user_id") String userId, @Query("text") String text);
	}

	private interface UsersService
	{
		@GET("/1.1/users/lookup.json")
		Call<List<User>> lookup(@Query("screen_name") String screenName, @Query("user_id") String userId);
	}

	/**
	 * Exposes the protected getService for the two interfaces above; a new client is built for
	 * each call from the current active session.
	 */
	private class CustomTwitterApiClient extends TwitterApiClient
	{
		public CustomTwitterApiClient(TwitterSession session)
		{
			super(session);
		}

		public UsersService getUsersService()
		{
			return getService(UsersService.class);
		}

		public DirectMessagesService getDirectMessagesService()
		{
			return getService(DirectMessagesService.class);
		}
	}

	public void postDirectMessage(final long nativePointer, final String userId, String recipientUserId, String recipientScreenName, String message)
	{
		GameLib.logInfo(TAG, "postDirectMessage() - " + userId + " - " + recipientUserId + " - " + recipientScreenName + " - " + message);

		CustomTwitterApiClient client = new CustomTwitterApiClient(mTwitterCore.getSessionManager().getActiveSession());

		// A non-empty recipientUserId selects the user_id form; for example ("", "someName") posts
		// by screen name, while a null recipientUserId still takes the user-id branch because
		// "".equals(null) is false.
		Call<ResponseBody> call = (!"".equals(recipientUserId) ?
			client.getDirectMessagesService().newWithUserId(recipientUserId, message) :
			client.getDirectMessagesService().newWithScreenName(recipientScreenName, message));

		// The request runs in the background; both callbacks move to the game thread through
		// runOnGameThread before calling into native code.
		call.enqueue(new Callback<ResponseBody>()
		{
			@Override
			public void success(Result<ResponseBody> result)
			{
				GameActivity activity = (GameActivity)ActivityHelper.getInstance().getActivity();
				activity.runOnGameThread(new Runnable()
				{
					public void run()
					{
						onPostDirectMessageSuccess(userId, nativePointer);
					}
				});
			}

			@Override
			public void failure(final TwitterException exception)
			{
				GameActivity activity = (GameActivity)ActivityHelper.getInstance().getActivity();
				activity.runOnGameThread(new Runnable()
				{
					public void run()
					{
						GameLib.logWarning(TAG, "Failed to deliver direct message (" + exception.toString() + ")");
						onPostDirectMessageFailed(userId, exception.toString(), nativePointer);
					}
				});
			}
		});
	}

	public void lookupUsers(final long nativePointer, String screenNames, String userIds)
	{
		GameLib.logInfo(TAG, "lookupUsers() - " + screenNames + " - " + userIds);

		CustomTwitterApiClient client = new CustomTwitterApiClient(mTwitterCore.getSessionManager().getActiveSession());

		// The screen names and user ids strings go into the request's screen_name and user_id queries.
		Call<List<User>> call = client.getUsersService().lookup(screenNames, userIds);

		call.enqueue(new Callback<List<User>>()
		{
			@Override
			public void success(final Result<List<User>> result)
			{
				GameActivity activity = (GameActivity)ActivityHelper.getInstance().getActivity();
				activity.runOnGameThread(new Runnable()
				{
					public void run()
					{
						// Convert List<User> to List<UserData>

						List<UserData> userDataList = new ArrayList<UserData>();
						// Copies the four fields the native side reads from each SDK User into a
						// UserData.
						for (User user : result.data)
						{
							userDataList.add(new UserData(user.idStr, user.screenName, user.name, user.profileImageUrl));
						}

						UsersData usersData = new UsersData();
						// Passed as an array so the native callback gets one UsersData object
						// holding every user.
						usersData.users = userDataList.toArray(new UserData[userDataList.size()]);

						onLookupUsersSuccess(usersData, nativePointer);
					}
				});
			}

			@Override
			public void failure(final TwitterException exception)
			{
				GameActivity activity = (GameActivity)ActivityHelper.getInstance().getActivity();
				activity.runOnGameThread(new Runnable()
				{
					public void run()
					{
						// Special handling for 404 ("none of the user ids or screen names exists") - not an error

						if (exception instanceof TwitterApiException)
						{
							TwitterApiException apiException = (TwitterApiException)exception;

							// A 404 is reported as a success with an empty users array rather than
							// as a failure.
							if (apiException.getStatusCode() == 404)
							{
								UsersData usersData = new UsersData();
								usersData.users = new UserData[]{};

								onLookupUsersSuccess(usersData, nativePointer);
								return;
							}
						}

						GameLib.logWarning(TAG, "Failed to lookup users (" + exception.toString() + ")");
						onLookupUsersFailed(exception.toString(), nativePointer);
					}
				});
			}
		});
	}

	/**
	 * Plain holder that onLookupUsersSuccess passes to native code; it is an inner class, so each
	 * instance is tied to a TwitterLib.
	 */
	public class UserData
	{
		public UserData(String id, String userName, String fullName, String imageUrl)
		{
			this.id = id;
			this.userName = userName;
			this.fullName = fullName;
			this.imageUrl = imageUrl;
		}

		public String id;
		public String userName;
		public String fullName;
		public String imageUrl;
	}

	public class UsersData
	{
		public UserData[] users;
	}

	/**
	 * Implemented in native code; every call passes back the nativePointer the caller supplied to
	 * the matching operation.
	 */
	private native void onOpenSuccess(long nativePointer);
	private native void onOpenFailed(int errorCode, long nativePointer);

	private native void onPostDirectMessageSuccess(String userId, long nativePointer);
	private native void onPostDirectMessageFailed(String userId, String errorString, long nativePointer);

	private native void onLookupUsersSuccess(UsersData users, long nativePointer);
	private native void onLookupUsersFailed(String errorString, long nativePointer);

	private native void onComposeTweetSuccess(String userId, long tweetId, long nativePointer);
	private native void onComposeTweetFailed(String userId, String errorString, int errorCode, long nativePointer);

	/**
	 * Registered in the constructor for the two composer upload actions; postAppCard fills mUserId
	 * and mNativePointer before each launch.
	 */
	private class TweetComposerResultReceiver extends BroadcastReceiver
	{
		public String mUserId;
		public long mNativePointer;

		@Override
		public void onReceive(Context context, Intent intent)
		{
			GameLib.logInfo(TAG, "TweetComposerResultReceiver.onReceive()");

			if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction()))
			{
				// getLong returns 0 when the extra is missing, so a success broadcast without an
				// id reports tweet id 0.
				long tweetId = intent.getExtras().getLong("EXTRA_TWEET_ID");

				GameLib.logInfo(TAG, "success - " + tweetId);

				onComposeTweetSuccess(mUserId, tweetId, mNativePointer);
			}
			else if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(intent.getAction()))
			{
				GameLib.logInfo(TAG, "failure");

				// Upload failures carry no detail here, so a fixed message and error code 0 are
				// reported.
				onComposeTweetFailed(mUserId, "Unknown error", 0, mNativePointer);
			}
		}
	}
}
