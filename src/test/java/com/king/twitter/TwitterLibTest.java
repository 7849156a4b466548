/*
 * Every test gets its own mock API server with alice (1001) and bob (1002), a GameHost, and a
 * TwitterLib initialized on them; tearDown destroys that TwitterLib and stops the server. The
 * tests make TwitterLib's calls, answer the login or composer screen through Robolectric's shadows
 * or send the upload broadcasts, and compare the callback line that game.next returns. Logins
 * persist in SharedPreferences, so a second TwitterLib sees the first one's session.
 */
package com.king.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import twitterapi.TwitterApiServer;

@RunWith(RobolectricTestRunner.class)
public class TwitterLibTest
{
	private static final String UPLOAD = "com.twitter.sdk.android.tweetcomposer.UPLOAD_";

	private final TwitterApiServer server = new TwitterApiServer();
	private GameHost game;
	private TwitterLib twitter;

	@Before
	public void setUp() throws Exception
	{
		System.setProperty("twitter.api.url", server.start());
		server.addUser("1001", "alice", "Alice Example", "https://img.example/alice.png");
		server.addUser("1002", "bob", "Bob Example", "https://img.example/bob.png");
		game = new GameHost();
		twitter = new TwitterLib();
		twitter.initialize("key", "secret");
	}

	@After
	public void tearDown() throws Exception
	{
		twitter.destroy();
		server.stop();
	}

	/**
	 * Logs in as alice with request 2 and requires its success line.
	 */
	private void login() throws Exception
	{
		twitter.open(2);
		game.answerLogin("alice", 1001);
		assertEquals("onOpenSuccess(2)", game.next());
	}

	@Test
	public void destroyStopsResultsAndBroadcasts() throws Exception
	{
		game.activity.sendBroadcast(new Intent(UPLOAD + "FAILURE"));
		// The upload receiver is already live after initialize: with no card posted yet, the
		// failure carries a null user and request 0.
		assertEquals("onComposeTweetFailed(null, Unknown error, 0, 0)", game.next());
		twitter.postTweet(3, "1001", "Hi", "", "/tmp/a.png");
		twitter.destroy();
		// After destroy neither the composer's result nor a broadcast produces a line, so next
		// waits its five seconds and gives null.
		shadowOf(game.activity).receiveResult(shadowOf(game.activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		game.activity.sendBroadcast(new Intent(UPLOAD + "FAILURE"));
		assertNull(game.next());
		// A fresh TwitterLib, so tearDown does not destroy the same one twice.
		twitter = new TwitterLib();
	}

	@Test
	public void initializeGivesSdkVersion()
	{
		assertEquals("1.0.0", twitter.getSdkVersion());
	}

	@Test
	public void openLogsInOrFailsAndFindsStoredSession() throws Exception
	{
		twitter.open(1);
		game.answerLogin(null, 0);
		assertEquals("onOpenFailed(0, 1)", game.next());
		login();

		TwitterLib later = new TwitterLib();
		later.initialize("key", "secret");
		later.open(3);
		assertEquals("onOpenSuccess(3)", game.next());
		// The second TwitterLib finds alice's stored session, so open succeeds without starting a
		// login screen.
		assertNull(shadowOf(game.activity).getNextStartedActivityForResult());
		later.destroy();
	}

	@Test
	public void tokensFollowSessionUntilClose() throws Exception
	{
		assertFalse(twitter.isAuthorized());
		// With no session both token getters return this literal string.
		assertEquals("unathorized", twitter.getAccessToken());
		login();
		assertEquals("token-alice", twitter.getAccessToken());

		TwitterLib later = new TwitterLib();
		later.initialize("key", "secret");
		assertTrue(later.isAuthorized());
		assertEquals("secret-alice", later.getAccessTokenSecret());
		later.destroy();

		twitter.close();
		assertFalse(twitter.isAuthorized());
		assertEquals("unathorized", twitter.getAccessToken());
		assertEquals("unathorized", twitter.getAccessTokenSecret());
	}

	@Test
	public void nativeAppInstalledWhenTwitterSchemeResolves()
	{
		assertFalse(twitter.isNativeAppInstalled());
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "com.twitter.android";
		shadowOf(game.activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://status")), app);
		assertTrue(twitter.isNativeAppInstalled());
	}

	@Test
	public void postTweetOpensComposerForResult() throws Exception
	{
		twitter.postTweet(3, "1001", "Hi", "https://example.com/g", "/tmp/a.png");
		Intent composer = shadowOf(game.activity).getNextStartedActivityForResult().intent;
		assertEquals("Hi https://example.com/g", composer.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.parse("file:///tmp/a.png"), composer.getParcelableExtra(Intent.EXTRA_STREAM));
		shadowOf(game.activity).receiveResult(composer, Activity.RESULT_OK, null);
		// A plain share result has no tweet id, so the id reads 0; 1001 and 3 are the user and
		// request given to postTweet.
		assertEquals("onComposeTweetSuccess(1001, 0, 3)", game.next());

		twitter.postTweet(4, "1001", "Hi", "not a url", "/tmp/a.png");
		// "not a url" cannot be parsed as a URL, so only the text reaches the share intent.
		assertEquals("Hi", shadowOf(game.activity).getNextStartedActivityForResult().intent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void postAppCardReportsUploadOrFailsAtOnce() throws Exception
	{
		login();
		twitter.postAppCard(4, "1001", "/tmp/card.png", "111", "222", new String[] {"#game"});
		// The app card composer is started without asking for a result; its outcome arrives only
		// through the upload broadcasts.
		Intent composer = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(ComposerActivity.class.getName(), composer.getComponent().getClassName());
		assertEquals("alice", composer.getStringExtra("EXTRA_SCREEN_NAME"));
		assertEquals("222", composer.getStringExtra("EXTRA_IPAD_ID"));
		assertEquals("#game", composer.getStringArrayExtra("EXTRA_HASHTAGS")[0]);
		game.activity.sendBroadcast(new Intent(UPLOAD + "SUCCESS").putExtra("EXTRA_TWEET_ID", 9001L));
		assertEquals("onComposeTweetSuccess(1001, 9001, 4)", game.next());
		game.activity.sendBroadcast(new Intent(UPLOAD + "FAILURE"));
		// The failure is tied to request 4, the latest app card, and reports tweet id 0.
		assertEquals("onComposeTweetFailed(1001, Unknown error, 0, 4)", game.next());

		shadowOf(game.activity).clearNextStartedActivities();
		twitter.postAppCard(5, "1001", "/tmp/card.png", "111", "", new String[] {});
		// An empty iPad id fails at once, with no composer started.
		assertEquals("onComposeTweetFailed(1001, Unknown error, 0, 5)", game.next());
		assertNull(shadowOf(game.activity).getNextStartedActivity());
	}

	@Test
	public void directMessageGoesByIdElseByScreenName() throws Exception
	{
		login();
		// Recipient id 1002 wins over the screen name nobody, and the server records bob.
		twitter.postDirectMessage(6, "1001", "1002", "nobody", "Hi");
		assertEquals("onPostDirectMessageSuccess(1001, 6)", game.next());
		// With an empty id the screen name is used, and the server resolves alice to 1001.
		twitter.postDirectMessage(7, "1001", "", "alice", "Hello");
		assertEquals("onPostDirectMessageSuccess(1001, 7)", game.next());
		assertEquals("bob", server.messages.get(0).get("recipient_screen_name"));
		assertEquals("1001", server.messages.get(1).get("recipient_id_str"));
		assertEquals("Hello", server.messages.get(1).get("text"));

		twitter.postDirectMessage(8, "1001", "4242", "", "Hi");
		// No user has id 4242, so the server's 404 ends up in the failure's message.
		assertTrue(game.next().matches("onPostDirectMessageFailed\\(1001, .*404.*, 8\\)"));
	}

	@Test
	public void lookupUsersGivesFoundNoneOrFailure() throws Exception
	{
		login();
		twitter.lookupUsers(8, "bob,carol", "");
		assertEquals("onLookupUsersSuccess(1 users: {1002, bob, Bob Example, https://img.example/bob.png}, 8)", game.next());
		twitter.lookupUsers(9, "carol", "");
		// carol alone makes the server answer 404, which still comes back as a success with 0
		// users.
		assertEquals("onLookupUsersSuccess(0 users:, 9)", game.next());
		twitter.lookupUsers(11, "", "1002");
		assertTrue(game.next().startsWith("onLookupUsersSuccess(1 users: {1002, bob"));

		twitter.close();
		twitter.lookupUsers(10, "bob", "");
		// After close no token is sent, so the server answers 401 and the lookup fails.
		assertTrue(game.next().matches("onLookupUsersFailed\\(.*401.*, 10\\)"));
	}
}
