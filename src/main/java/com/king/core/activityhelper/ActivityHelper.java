package com.king.core.activityhelper;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the game's current activity and passes each of its activity results to every listener.
 */
public class ActivityHelper
{
	public interface ActivityResultListener
	{
		void onActivityResult(int requestCode, int resultCode, Intent data);
	}

	private static final ActivityHelper sInstance = new ActivityHelper();

	private Activity mActivity;

	private final List<ActivityResultListener> mListeners = new ArrayList<ActivityResultListener>();

	public static ActivityHelper getInstance()
	{
		return sInstance;
	}

	public Activity getActivity()
	{
		return mActivity;
	}

	public void setActivity(Activity activity)
	{
		mActivity = activity;
	}

	public void addActivityResultListener(ActivityResultListener listener)
	{
		mListeners.add(listener);
	}

	public void removeActivityResultListener(ActivityResultListener listener)
	{
		mListeners.remove(listener);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A copy, so that a listener may remove itself while results are passed on
		for (ActivityResultListener listener : new ArrayList<ActivityResultListener>(mListeners))
		{
			listener.onActivityResult(requestCode, resultCode, data);
		}
	}
}
