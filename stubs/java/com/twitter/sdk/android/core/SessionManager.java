/*
 * Stand-in for Twitter Kit's SessionManager (not served by Maven Central): keeps the active session
 * in the app's SharedPreferences, so that it outlasts the TwitterCore that stored it.
 */
package com.twitter.sdk.android.core;

import android.content.SharedPreferences;

import com.google.gson.Gson;

public class SessionManager<T>
{
	private static final String KEY = "active_session";

	private final SharedPreferences preferences;
	private final Class<T> sessionClass;
	private final Gson gson = new Gson();

	public SessionManager(SharedPreferences preferences, Class<T> sessionClass)
	{
		this.preferences = preferences;
		this.sessionClass = sessionClass;
	}

	public T getActiveSession()
	{
		return gson.fromJson(preferences.getString(KEY, null), sessionClass);
	}

	public void setActiveSession(T session)
	{
		preferences.edit().putString(KEY, gson.toJson(session)).commit();
	}

	public void clearActiveSession()
	{
		preferences.edit().remove(KEY).commit();
	}
}
