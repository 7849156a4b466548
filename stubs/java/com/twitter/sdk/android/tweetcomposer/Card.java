/*
 * Stand-in for Twitter Kit's Card (not served by Maven Central): an app card's image and the app's
 * iPhone and iPad ids.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.net.Uri;

public class Card
{
	final Uri imageUri;
	final String iPhoneId;
	final String iPadId;

	Card(Uri imageUri, String iPhoneId, String iPadId)
	{
		this.imageUri = imageUri;
		this.iPhoneId = iPhoneId;
		this.iPadId = iPadId;
	}

	public static class AppCardBuilder
	{
		private Uri imageUri;
		private String iPhoneId;
		private String iPadId;

		public AppCardBuilder(Context context)
		{
		}

		public AppCardBuilder imageUri(Uri imageUri)
		{
			this.imageUri = imageUri;
			return this;
		}

		public AppCardBuilder iPhoneId(String iPhoneId)
		{
			this.iPhoneId = iPhoneId;
			return this;
		}

		public AppCardBuilder iPadId(String iPadId)
		{
			this.iPadId = iPadId;
			return this;
		}

		public Card build()
		{
			return new Card(imageUri, iPhoneId, iPadId);
		}
	}
}
