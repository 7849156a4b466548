/*
 * Stand-in for Twitter Kit's Callback (not served by Maven Central): turns a Retrofit call's outcome
 * into success or failure.
 */
package com.twitter.sdk.android.core;

import retrofit2.Call;
import retrofit2.Response;

public abstract class Callback<T> implements retrofit2.Callback<T>
{
	public abstract void success(Result<T> result);

	public abstract void failure(TwitterException exception);

	@Override
	public final void onResponse(Call<T> call, Response<T> response)
	{
		if (response.isSuccessful())
		{
			success(new Result<T>(response.body()));
		}
		else
		{
			failure(new TwitterApiException(response));
		}
	}

	@Override
	public final void onFailure(Call<T> call, Throwable t)
	{
		failure(new TwitterException("Request failed: " + t, t));
	}
}
