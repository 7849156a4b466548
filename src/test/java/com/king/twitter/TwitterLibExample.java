/*
 * Starts a mock Twitter API with two users and points the stubs at it through the twitter.api.url
 * property, then runs TwitterLib's calls in turn. After a call it plays the other side by
 * cancelling or answering the login, returning the composer's result or sending an upload
 * broadcast. It then waits in game.next for the callback line, leaving the line to print.
 */
package com.king.twitter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import twitterapi.TwitterApiServer;

/**
 * The start: plays the native game on the stand-ins and runs every job of TwitterLib; the native
 * stand-in prints each result. Run it with: mvn -q test -Dtest=TwitterLibExample
 */
@RunWith(RobolectricTestRunner.class)
public class TwitterLibExample
{
	@Test
	public void run() throws Exception
	{
		TwitterApiServer server = new TwitterApiServer();
		System.setProperty("twitter.api.url", server.start());
		server.addUser("1001", "alice", "Alice Example", "https://img.example/alice.png");
		server.addUser("1002", "bob", "Bob Example", "https://img.example/bob.png");

		GameHost game = new GameHost();
		TwitterLib twitter = new TwitterLib();
		twitter.initialize("consumer-key", "consumer-secret");
		System.out.println("SDK version " + twitter.getSdkVersion() + ", native app installed: " + twitter.isNativeAppInstalled());

		twitter.open(1);
		// A null screen name cancels the login, so open(1) fails.
		game.answerLogin(null, 0);
		game.next();
		twitter.open(2);
		game.answerLogin("alice", 1001);
		game.next();
		System.out.println("authorized: " + twitter.isAuthorized() + ", token " + twitter.getAccessToken() + ", secret " + twitter.getAccessTokenSecret());

		twitter.postTweet(3, "1001", "Playing now", "https://example.com/game", "/tmp/screenshot.png");
		Intent tweet = shadowOf(game.activity).getNextStartedActivityForResult().intent;
		System.out.println("composer: " + tweet.getStringExtra(Intent.EXTRA_TEXT));
		shadowOf(game.activity).receiveResult(tweet, android.app.Activity.RESULT_OK, null);
		game.next();

		twitter.postAppCard(4, "1001", "/tmp/card.png", "111", "222", new String[] {"#game"});
		game.activity.sendBroadcast(new Intent("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS").putExtra("EXTRA_TWEET_ID", 9001L));
		game.next();
		// No broadcast is sent here, so next returns only a line that this call prints by itself,
		// or null after five seconds.
		twitter.postAppCard(5, "1001", "", "111", "222", new String[] {});
		game.next();

		twitter.postDirectMessage(6, "1001", "", "bob", "Join my game!");
		game.next();
		twitter.postDirectMessage(7, "1001", "4242", "", "Hello?");
		game.next();
		twitter.lookupUsers(8, "alice,bob,carol", "");
		game.next();
		// carol alone makes the server answer 404, which TwitterLib still reports as a success
		// with no users, as TwitterLibTest checks.
		twitter.lookupUsers(9, "carol", "");
		game.next();

		twitter.close();
		System.out.println("after close, authorized: " + twitter.isAuthorized() + ", token " + twitter.getAccessToken());
		twitter.destroy();
		server.stop();
	}
}
