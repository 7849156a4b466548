/*
 * Stand-in for Twitter Kit's TwitterApiException (not served by Maven Central): an API call that the
 * server answered with an error status.
 */
package com.twitter.sdk.android.core;

import retrofit2.Response;

public class TwitterApiException extends TwitterException
{
	private final int statusCode;

	public TwitterApiException(Response<?> response)
	{
		super("HTTP " + response.code() + " " + response.message(), null);
		statusCode = response.code();
	}

	public int getStatusCode()
	{
		return statusCode;
	}
}
