package com.samsung.aasaservice;

import aasa.policy.DispatchTask;

import log.AasaLogger;

import android.app.job.JobParameters;
import android.app.job.JobService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs scheduled jobs on a single worker thread, so queued tasks never overlap.
 */
public class AASAJobService extends JobService {
    public static final int DEFAULT_FLAGS = 0;

    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public final boolean onStartJob(JobParameters jobParameters) {
        AasaLogger.info("AASA_AASAservice-JobService", "onStartJob");

        // only the job with this id runs task type 3 in the background; the scheduler keeps the
        // job until the executor, after that task, reports it finished
        if (jobParameters.getJobId() == 31856) {
            executor.execute(new DispatchTask(3, this));
            executor.execute(() -> jobFinished(jobParameters, false));
            return true;
        }
        return false;
    }

    @Override
    public final boolean onStopJob(JobParameters jobParameters) {
        AasaLogger.info("AASA_AASAservice-JobService", "onStopJob");

        // False means a stopped job is not rescheduled.
        return false;
    }
}
