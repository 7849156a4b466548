/*
 * Stand-in for Fabric (not served by Maven Central): hands the app's context to each kit.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric
{
	public static void with(Context context, Kit... kits)
	{
		for (Kit kit : kits)
		{
			kit.onStart(context.getApplicationContext());
		}
	}
}
