/*
 * Stand-in for Twitter Kit's ComposerActivity (not served by Maven Central). The composer screen and
 * its upload are not rebuilt: whoever drives the app sends the UPLOAD_SUCCESS or UPLOAD_FAILURE
 * broadcast that the upload would. Its Builder makes the intent that carries the session's user,
 * the card and the hashtags.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.twitter.sdk.android.core.TwitterSession;

public class ComposerActivity extends Activity
{
	public static class Builder
	{
		private final Context context;
		private TwitterSession session;
		private Card card;
		private String[] hashtags;

		public Builder(Context context)
		{
			this.context = context;
		}

		public Builder session(TwitterSession session)
		{
			this.session = session;
			return this;
		}

		public Builder card(Card card)
		{
			this.card = card;
			return this;
		}

		public Builder hashtags(String... hashtags)
		{
			this.hashtags = hashtags;
			return this;
		}

		public Intent createIntent()
		{
			Intent intent = new Intent(context, ComposerActivity.class);
			intent.putExtra("EXTRA_USER_ID", session.getUserId());
			intent.putExtra("EXTRA_SCREEN_NAME", session.getUserName());
			intent.putExtra("EXTRA_IMAGE_URI", card.imageUri);
			intent.putExtra("EXTRA_IPHONE_ID", card.iPhoneId);
			intent.putExtra("EXTRA_IPAD_ID", card.iPadId);
			intent.putExtra("EXTRA_HASHTAGS", hashtags);
			return intent;
		}
	}
}
