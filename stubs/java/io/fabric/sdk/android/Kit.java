/*
 * Stand-in for Fabric's kit base class (not served by Maven Central): Fabric.with starts each kit
 * with the app's context.
 */
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit
{
	protected abstract void onStart(Context context);
}
