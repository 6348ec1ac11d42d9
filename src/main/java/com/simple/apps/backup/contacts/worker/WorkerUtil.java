/*
 * Builds one-time requests for BaseWorker and runs a list of them through WorkManager, reporting
 * progress to a caller's WorkerListener. For each request, doWork attaches a LiveData observer
 * bound to the activity and an ON_DESTROY hook. It also registers a BaseWorkerListener in
 * BaseWorker's shared map under the request id, and only then enqueues the requests, either
 * chained in list order or together in parallel. The registered listener forwards each worker's
 * doWork to the caller and reports every finish through doResult. It calls doFinish once all
 * requests of that call have finished.
 */
package com.simple.apps.backup.contacts.worker;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkContinuation;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class WorkerUtil {

    private final static String TAG = "WorkerUtil";

    /**
     * Same as the delayed overload with a zero delay, so the request is eligible to run at once.
     */
    @NonNull
    public static OneTimeWorkRequest getOneTimeWorkRequest(Data data) {
        return getOneTimeWorkRequest(data, 0);
    }

    @NonNull
    public static OneTimeWorkRequest getOneTimeWorkRequest(Data data, long delayMillis) {
        return new OneTimeWorkRequest.Builder(BaseWorker.class)
                .setInputData(data)
                .setInitialDelay(delayMillis, TimeUnit.MILLISECONDS).build();
    }

    /**
     * Defaults to running the requests one after another in list order.
     */
    public static void doWork(@NonNull AppCompatActivity activity, List<OneTimeWorkRequest> workRequestList, WorkerListener listener) {
        doWork(activity, workRequestList, true, listener);
    }

    /**
     * Listeners are registered before enqueueing so each worker's constructor finds its own.
     * Observers are bound to the activity lifecycle, so finish callbacks stop once it is
     * destroyed. A null or empty list does nothing.
     */
    public static void doWork(@NonNull AppCompatActivity activity, List<OneTimeWorkRequest> workRequestList, boolean isSync, WorkerListener listener) {
        if (workRequestList != null) {
            // Requests of this call not finished yet; listener.doFinish runs when none is left.
            final int[] unfinished = {workRequestList.size()};
            for (OneTimeWorkRequest workRequest : workRequestList) {
                // Each request gets its own LiveData of WorkInfo, looked up by the request id that
                // also keys the shared listener map.
                final LiveData<WorkInfo> workInfoLiveData = WorkManager.getInstance().getWorkInfoByIdLiveData(workRequest.getId());
                workInfoLiveData
                        .observe(activity, new Observer<WorkInfo>() {
                            @Override
                            public void onChanged(WorkInfo workInfo) {
                                if (workInfo != null) {
                                    WorkInfo.State state = workInfo.getState();
                                    if (state != null) {
                                        Log.e(TAG, state.toString());
                                    }
                                    // Finished covers succeeded, failed and cancelled, but
                                    // isSuccess is true only for SUCCEEDED. Removing the map entry
                                    // afterwards means a repeated delivery of the finished state
                                    // finds no listener, so doFinish and the per-call count run
                                    // once per request.
                                    if (workInfo.getState().isFinished()) {
                                        if (BaseWorker.workerListeners != null) {
                                            BaseWorker.BaseWorkerListener workerListener = BaseWorker.workerListeners.get(workRequest.getId());
                                            if (workerListener != null) {
                                                workerListener.doFinish(workInfo.getState() == WorkInfo.State.SUCCEEDED, workInfo);
                                            }
                                            BaseWorker.workerListeners.remove(workRequest.getId());
                                        }
                                    }
                                }
                            }
                        });
                // That observer goes with the activity. When the activity is destroyed first, this
                // one removes the request's listener from the shared map once the work finishes.
                activity.getLifecycle().addObserver(new LifecycleObserver() {
                    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                    public void onDestroy() {
                        // observeForever keeps watching after the activity is gone. It removes
                        // itself once the info is null or finished, so it does not outlive the
                        // request.
                        workInfoLiveData.observeForever(new Observer<WorkInfo>() {
                            @Override
                            public void onChanged(WorkInfo workInfo) {
                                if (workInfo == null || workInfo.getState().isFinished()) {
                                    BaseWorker.workerListeners.remove(workRequest.getId());
                                    workInfoLiveData.removeObserver(this);
                                }
                            }
                        });
                    }
                });
                // The anonymous listener captures the caller's listener and this call's counter,
                // so requests from separate doWork calls never share a count.
                BaseWorker.setBaseWorkerListener(workRequest.getId(), new BaseWorker.BaseWorkerListener() {
                    @Override
                    public void doInit(BaseWorker worker) {
                        Data data = worker.getInputData();
                        if (data != null) {
                            String params = data.getString(BaseWorker.WORK_PARAMS);
                            Log.e(TAG, String.valueOf(params));
                        }
                    }

                    @Override
                    public ListenableWorker.Result doWork(BaseWorker worker, boolean isStopped) {
                        // Without a caller listener, every request succeeds without doing
                        // anything.
                        if (listener != null) {
                            return listener.doWork(worker, isStopped);
                        }
                        return ListenableWorker.Result.success();
                    }

                    @Override
                    public void doFinish(boolean isSuccess, WorkInfo workInfo) {
                        if (listener != null) {
                            listener.doResult(isSuccess, workInfo);
                        }
                        // Counted per call, not by the shared map's size, which other calls'
                        // requests share: with three requests, doFinish runs on the third finish.
                        if (--unfinished[0] == 0) {
                            if (listener != null) {
                                listener.doFinish();
                            }
                        }
                        // workInfo is non-null here because the observer calls doFinish only after
                        // its own null check.
                        Data data = workInfo.getOutputData();
                        if (data != null) {
                            String result = data.getString(BaseWorker.WORK_RESULT);
                            Log.e(TAG, String.valueOf(result));
                        }
                    }
                });
            }
            WorkManager workManager = WorkManager.getInstance();
            // With requests A, B and C this builds beginWith(A).then(B).then(C). B starts only
            // after A succeeds, and WorkManager fails the rest of the chain if one fails.
            if (isSync) {
                WorkContinuation workContinuation = null;
                for (int i = 0; i < workRequestList.size(); i++) {
                    OneTimeWorkRequest timeWorkRequest = workRequestList.get(i);
                    if (workContinuation == null) {
                        workContinuation = workManager.beginWith(timeWorkRequest);
                    } else {
                        workContinuation = workContinuation.then(timeWorkRequest);
                    }
                }
                // An empty request list yields no continuation
                if (workContinuation != null) {
                    workContinuation.enqueue();
                }
            } else if (!workRequestList.isEmpty()) {
                // beginWith rejects an empty list
                workManager.beginWith(workRequestList).enqueue();
            }
        }
    }

    /**
     * Cancels all of the app's work in WorkManager, not only requests started here. Cancelled
     * requests still reach a finished state, so their observers report doResult with isSuccess
     * false.
     */
    public static void clear() {
        WorkManager.getInstance().cancelAllWork();
    }

    /**
     * An interrupt ends the sleep early and is only logged.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis, 0);
        } catch (InterruptedException e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * doWork runs on the worker's thread once per request, doResult runs once per finished
     * request, and doFinish runs once after the last request of a call finishes.
     */
    public interface WorkerListener {
        ListenableWorker.Result doWork(BaseWorker worker, boolean isStopped);

        void doResult(boolean isSuccess, WorkInfo workInfo);

        void doFinish();
    }
}
