package com.king.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.king.core.activityhelper.ActivityHelper;

/**
 * The game's activity: it hands itself to ActivityHelper, passes its activity results on, and runs
 * the game thread that native callbacks are delivered on.
 */
public class GameActivity extends Activity
{
	private HandlerThread mGameThread;
	private Handler mGameHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ActivityHelper.getInstance().setActivity(this);

		mGameThread = new HandlerThread("GameThread");
		mGameThread.start();
		mGameHandler = new Handler(mGameThread.getLooper());
	}

	@Override
	protected void onDestroy()
	{
		mGameThread.quitSafely();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		ActivityHelper.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	public void runOnGameThread(Runnable runnable)
	{
		mGameHandler.post(runnable);
	}
}
