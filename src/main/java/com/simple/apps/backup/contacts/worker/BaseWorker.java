/*
 * Runs WorkManager jobs whose body is supplied by a listener kept in a static map under the work
 * request's id, and otherwise runs a default body. The constructor looks the listener up by
 * getId() and calls doInit. doWork then hands the listener the worker and returns the listener's
 * result. Listeners must therefore be in the map before WorkManager builds the worker. With no
 * listener, the worker succeeds with a result string only when it is not stopped and MyApplication
 * reports a reference activity. WorkerUtil removes map entries once the work finishes.
 */
package com.simple.apps.backup.contacts.worker;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.simple.apps.backup.contacts.MyApplication;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class BaseWorker extends Worker {

    private String TAG = BaseWorker.class.getSimpleName();
    public static final String WORK_PARAMS = "WORK_PARAMS";
    public static final String WORK_RESULT = "WORK_RESULT";

    /**
     * Shared by every worker in the process and keyed by request id, which equals the worker's
     * getId() for the request that built it.
     */
    public static HashMap<UUID, BaseWorkerListener> workerListeners = new HashMap<>();

    /**
     * Replaces any listener already stored under the same id.
     */
    public static void setBaseWorkerListener(UUID workId, BaseWorkerListener listener) {
        if (workerListeners == null) {
            workerListeners = new HashMap<>();
        }
        workerListeners.put(workId, listener);
    }

    /**
     * doInit runs during construction, so the listener sees the worker and its input data before
     * doWork is called.
     */
    public BaseWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        if (workerListeners != null) {
            BaseWorkerListener workerListener = workerListeners.get(this.getId());
            if (workerListener != null) {
                workerListener.doInit(this);
            }
        }
    }

    @NonNull
    @Override
    public Result doWork() {
        if (workerListeners != null) {
            BaseWorkerListener workerListener = workerListeners.get(this.getId());
            if (workerListener != null) {
                // A worker stopped before doWork fails without calling the listener.
                if (isStopped()) {
                    return Result.failure();
                }
                // isStopped is read again here, so the listener gets the current stop state rather
                // than the earlier check's value.
                return workerListener.doWork(this, isStopped());
            }
        }

        isRunningTask(getApplicationContext());
        boolean isApplicationRunning = MyApplication.hasReferenceActivity();
        Log.e(TAG, "doWork: isRunning: " + isApplicationRunning);
        // Succeeds only when both hold; a stopped worker or no reference activity gives failure
        // with no output data.
        if (!isStopped() && isApplicationRunning) {
            Data data = getInputData();
            if (data != null) {
                String params = data.getString(WORK_PARAMS);
                Log.e(TAG, String.valueOf(params));
            }
            // Done and creating output data to be used in onChanged where we are observing workInfo.
            Data outputData = new Data.Builder()
                    .putString(WORK_RESULT, "Work Finished")
                    .build();
            return Result.success(outputData);
        } else {
            return Result.failure();
        }
    }

    /**
     * Returns true when any running task's base activity belongs to this app's package, compared
     * without case; Integer.MAX_VALUE asks for as many tasks as the system will return.
     */
    private boolean isRunningTask(@NonNull Context context) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfoList = activityManager.getRunningTasks(Integer.MAX_VALUE);
        if (runningTaskInfoList != null) {
            for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTaskInfoList) {
                if (context.getPackageName().equalsIgnoreCase(runningTaskInfo.baseActivity.getPackageName())) {
                    isRunning = true;
                    break;
                }
            }
        }
        return isRunning;
    }

    /**
     * doInit is called from the constructor and doWork from the worker's doWork. doFinish is
     * called by WorkerUtil when the observed WorkInfo reaches a finished state.
     */
    public interface BaseWorkerListener {
        void doInit(BaseWorker worker);

        Result doWork(BaseWorker worker, boolean isStopped);

        void doFinish(boolean isSuccess, WorkInfo workInfo);
    }

}
