/*
 * Stand-in for Twitter Kit's TwitterCore (not served by Maven Central): the kit that holds the
 * sessions; Fabric.with starts it.
 */
package com.twitter.sdk.android.core;

import android.content.Context;

import io.fabric.sdk.android.Kit;

public class TwitterCore extends Kit
{
	private static TwitterCore sInstance;

	private final TwitterAuthConfig authConfig;
	private SessionManager<TwitterSession> sessionManager;

	public TwitterCore(TwitterAuthConfig authConfig)
	{
		this.authConfig = authConfig;
	}

	public static TwitterCore getInstance()
	{
		return sInstance;
	}

	@Override
	protected void onStart(Context context)
	{
		sessionManager = new SessionManager<TwitterSession>(
			context.getSharedPreferences("twittersdk_sessions", Context.MODE_PRIVATE), TwitterSession.class);
		sInstance = this;
	}

	public TwitterAuthConfig getAuthConfig()
	{
		return authConfig;
	}

	public SessionManager<TwitterSession> getSessionManager()
	{
		return sessionManager;
	}

	public void logOut()
	{
		sessionManager.clearActiveSession();
	}

	public String getVersion()
	{
		// Fixed here; Twitter Kit's TwitterCore reports its own build's version instead.
		return "1.0.0";
	}
}
