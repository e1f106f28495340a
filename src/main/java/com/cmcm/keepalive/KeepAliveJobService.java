/*
 * Runs the scheduled keep-alive job: it starts the wake service named in the stored params and
 * schedules the next run, so the job repeats at the params' interval. Returning false tells the
 * scheduler the work is done and needs no retry.
 */
package com.cmcm.keepalive;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.cmcm.keepalive.utils.KeepAliveLog;
import com.cmcm.keepalive.utils.KeepAliveServiceUtils;

/**
 * The job-scheduler strategy (bit 2): wakes the params' service, then schedules the next run.
 */
public class KeepAliveJobService extends JobService {
    private static final String TAG = "KeepAliveJobService";

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        KeepLiveParamBuilder params = KeepLiveManagerImpl.getParams();
        // Nothing is rescheduled here, so the chain of jobs stops.
        if (params == null || params.getWakeService() == null) {
            KeepAliveLog.w(TAG, "no keep-alive params, nothing to wake");
            return false;
        }
        KeepAliveServiceUtils.startService(this, new Intent(this, params.getWakeService()), true);
        KeepLiveManagerImpl.scheduleJob(this, params.getInterval());
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
