package com.king.twitter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.king.core.GameActivity;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * Does the native game's part for the example and the tests: starts a GameActivity with the native
 * stand-in loaded, answers the login screen, and collects the lines that the native callbacks print.
 */
class GameHost
{
	private static final PrintStream STDOUT = System.out;

	static
	{
		System.loadLibrary("twitternative");
	}

	final GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();

	private final List<String> lines = new ArrayList<>();

	GameHost()
	{
		System.setOut(new PrintStream(STDOUT, true)
		{
			@Override
			public void println(String line)
			{
				// Only the native callbacks' lines, which start with the callback's name
				if (line.startsWith("on"))
				{
					synchronized (lines)
					{
						lines.add(line);
					}
				}
				super.println(line);
			}
		});
	}

	/** The next callback line, waiting up to five seconds for it; null when none came. */
	String next() throws InterruptedException
	{
		for (int i = 0; i < 500; i++)
		{
			ShadowLooper.idleMainLooper();
			synchronized (lines)
			{
				if (!lines.isEmpty())
				{
					return lines.remove(0);
				}
			}
			Thread.sleep(10);
		}
		return null;
	}

	/** Answers the login screen that was started last: a login by the given user, or cancelled on null. */
	void answerLogin(String screenName, long userId)
	{
		Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
		Intent result = new Intent().putExtra("token", "token-" + screenName).putExtra("secret", "secret-" + screenName)
			.putExtra("screen_name", screenName).putExtra("user_id", userId);
		shadowOf(activity).receiveResult(login, screenName != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
	}
}
