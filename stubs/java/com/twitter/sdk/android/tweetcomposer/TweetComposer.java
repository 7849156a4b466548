/*
 * Stand-in for Twitter Kit's TweetComposer (not served by Maven Central): the composer kit, whose
 * Builder makes a share intent with the tweet's text, url and image.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.fabric.sdk.android.Kit;

import java.net.URL;

public class TweetComposer extends Kit
{
	@Override
	protected void onStart(Context context)
	{
	}

	public static class Builder
	{
		private final Context context;
		private String text = "";
		private URL url;
		private Uri image;

		public Builder(Context context)
		{
			this.context = context;
		}

		public Builder text(String text)
		{
			this.text = text;
			return this;
		}

		public Builder url(URL url)
		{
			this.url = url;
			return this;
		}

		public Builder image(Uri image)
		{
			this.image = image;
			return this;
		}

		public Intent createIntent()
		{
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, url == null ? text : text + " " + url);
			intent.putExtra(Intent.EXTRA_STREAM, image);
			intent.setType(image == null ? "text/plain" : "image/*");
			return intent;
		}
	}
}
