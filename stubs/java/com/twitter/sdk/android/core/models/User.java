/*
 * Stand-in for Twitter Kit's User model (not served by Maven Central): the fields read from the API's
 * user JSON.
 */
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

public class User
{
	@SerializedName("id_str")
	public String idStr;

	@SerializedName("screen_name")
	public String screenName;

	@SerializedName("name")
	public String name;

	@SerializedName("profile_image_url")
	public String profileImageUrl;
}
