/*
 * Polls a task at a fixed interval, on the thread that built the executor, until the task reports
 * it is done, the attempt budget runs out, or stop is called. NotificationAuthCheckAndBackTask is
 * one such task. On each heartbeat it checks notification permission and, once the permission is
 * granted, relaunches its activity so the activity comes back to the front.
 */
package com.cmcm.permission.sdk.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

public class AccessGuideUtils {
	
	public static final int RESULT_GOOGLETTS_DISABLE = 0x300;
	public static final int RESULT_SAMSUNGSMT_DISABLE = 0x400;
	public static final int RESULT_NOTIFY_APP_SEL = 0x800;
	
	/**
	 * Returns true when polling should stop.
	 */
	public interface ITask {
		public boolean onHeart();
	}
	
	
	public static class TaskExector {
		
		private boolean mForceExit = false;
		
		private Handler mHandler = null;
		
		private int mWaitTime = 1000;
		
		private int mTestCount = 60;
		
		private ITask mTask = null;				
		
		/**
		 * new Handler() binds to the current thread's Looper, so the executor must be built on a
		 * thread that has one. wait is the delay in ms between checks, and tc is the number of
		 * checks allowed.
		 */
		public TaskExector(ITask task, int wait, int tc){
			mHandler = new Handler();
			mTask = task;
			mWaitTime = wait;
			mTestCount = tc;
		}
		
		public TaskExector start() {
			// onHeart runs only while the count is positive, so tc = 60 with wait = 1000 gives at
			// most 60 checks at 0, 1, …, 59 s. The call that finds the count at 0 does nothing.
			if (!mForceExit && mTestCount > 0 && mTask != null && !mTask.onHeart()) {
				mTestCount--;
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						start();
					}
				}, mWaitTime);
				return this;
			}
			return this;
		}
		
		/**
		 * A run already posted still fires, but it returns at once because of the flag.
		 */
		public TaskExector stop() {
			mForceExit = true;
			return this;
		}
	}
	
	
	public static class NotificationAuthCheckAndBackTask implements ITask {

		private Activity mActivity;
		
		public NotificationAuthCheckAndBackTask(Activity a) {
			mActivity = a;
		}
		
		@Override
		public boolean onHeart() {
			// With no activity there is nothing to bring back, so polling ends.
			if (mActivity == null) {
				return true;
			}
			if (PermissionHelper.checkNotificationPermission(mActivity, "")) {
				Intent intentMain = new Intent();
				// Targets the activity's own class with CLEAR_TOP and SINGLE_TOP, so an existing
				// instance is brought forward rather than stacked again.
				intentMain.setClass(mActivity, mActivity.getClass());
            	intentMain.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | 
            			Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				mActivity.startActivity(intentMain);
				return true;
			}
			return false;
		}
		
	}
	
}
