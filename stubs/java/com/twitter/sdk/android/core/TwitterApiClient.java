/*
 * Stand-in for Twitter Kit's TwitterApiClient (not served by Maven Central): Retrofit services on the
 * API at the base URL that the system property twitter.api.url names, sending the session's token.
 */
package com.twitter.sdk.android.core;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TwitterApiClient
{
	private final Retrofit retrofit;

	public TwitterApiClient(final TwitterSession session)
	{
		OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain ->
		{
			Request request = chain.request();
			if (session != null)
			{
				request = request.newBuilder()
					.header("Authorization", "OAuth oauth_token=\"" + session.getAuthToken().token + "\"")
					.build();
			}
			return chain.proceed(request);
		}).build();

		retrofit = new Retrofit.Builder()
			.baseUrl(System.getProperty("twitter.api.url"))
			.client(client)
			.addConverterFactory(GsonConverterFactory.create())
			.build();
	}

	protected <T> T getService(Class<T> service)
	{
		return retrofit.create(service);
	}
}
