/*
 * Shows the stored action history of one lock device and keeps the local store fed with new log
 * entries from Firebase while the screen is in front. onCreate reads the BLE manager, device and
 * account from the arguments and builds a one-thread executor. Each onResume, unless the BLE
 * manager marks a new device, runs LoadLogsTask. That task reads the device's logs from
 * ActionLogDao off the main thread, filters them and posts them to LogAdapter, then subscribes a
 * Firebase child listener on the main thread. Each entry the listener reports is saved locally on
 * the executor and advances the device's last log sync time; onPause removes the listener.
 * Pull-to-refresh reloads the list when the BLE manager does not start a user sync.
 */
package com.meldazo.lock.view.main.history;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldazo.lock.R;
import com.meldazo.lock.ble.BleDeviceManager;
import com.meldazo.lock.dao.ActionLogDao;
import com.meldazo.lock.dao.DeviceDao;
import com.meldazo.lock.firebase.FirebaseSyncManager;
import com.meldazo.lock.model.Account;
import com.meldazo.lock.model.ActionLog;
import com.meldazo.lock.model.Device;
import com.meldazo.lock.view.main.BaseFragment;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LogFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private LogAdapter adapter;
    private ChildEventListener logListener;

    private BleDeviceManager bleManager;
    private Device device;
    private Account account;

    // ==================== ASYNC LOAD DATA ===================
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Created in onCreate with one core thread, one maximum thread and an unbounded queue, so
     * Firebase entries are saved one at a time, in arrival order.
     */
    private ThreadPoolExecutor executor;

    class LoadLogsTask extends AsyncTask<
            String, String, String> {
        /**
         * Runs on the AsyncTask worker thread and returns null because no result is needed. When
         * no stored logs are found, it leaves the adapter untouched and the earlier list stays on
         * screen.
         */
        protected String loadLogsInBackground(String... args) {

            List<ActionLog> logs = ActionLogDao.getInstance().findByDeviceId(device.getDevice_id());
            if (logs != null && logs.size() > 0) {
                showLogs(logs);
            }
            return null;
        }

        /**
         * Runs on the main thread after the load, so the Firebase subscription starts only after
         * the stored logs have been read.
         */
        protected void onLoadComplete(String file_url) {
            super.onPostExecute(file_url);
            subscribeLogs();
        }

        @Override
        protected String doInBackground(String... params) {
            return loadLogsInBackground(params);
        }

        @Override
        protected void onPostExecute(String file_url) {
            onLoadComplete(file_url);
        }
    }

    private void loadData() {
        LoadLogsTask loadLogsTask = new LoadLogsTask();
        loadLogsTask.execute("loadData");
    }

    private void subscribeLogs() {
        // The null check keeps repeated loads from resume and refresh from registering a second
        // listener; onPause resets the field, so the next resume subscribes again.
        if (logListener == null) {
            logListener = FirebaseSyncManager.getInstance().startSyncLogData(device, new FirebaseSyncManager.LogListener() {
                @Override
                public void onLogAdded(DataSnapshot snapshot) {
                    LogFragment.this.onLogAdded(snapshot);
                }
            });
        }
    }

    /**
     * With no arguments all three fields stay null, and later uses of bleManager and device depend
     * on them being set.
     */
    private void readArguments() {
        if (getArguments() != null) {
            bleManager = getArguments().getParcelable("EXTRA_BLE_DEVICE_MANAGER");
            device = getArguments().getParcelable("EXTRA_DEVICE");
            account = getArguments().getParcelable("EXTRA_ACCOUNT");
        }
    }

    private void onRefreshRequested() {
        // A local reload runs only when startUserSync returns false.
        if (!bleManager.startUserSync()) {
            refresh();
        }
    }

    private void onLogAdded(DataSnapshot snapshot) {
        // Runs on the single-thread executor, so database writes stay off the main thread and keep
        // their arrival order.
        executor.execute(() -> {
            try {
                ActionLog actionLog = snapshot.getValue(ActionLog.class);

                // The log is stored only if this account has the log's device. A missing device or
                // any exception, such as an entry that cannot be read, skips the save and only
                // logs an error.
                Device mDevice = DeviceDao.getInstance().findByAccountAndDevice(account.getAccount_id(), actionLog.getDevice_id());
                if (mDevice != null) {
                    ActionLogDao.getInstance().saveActionLogWithSync(actionLog, false);
                    // Moves the sync time only forward: with last_log_sync 100, an entry at 150
                    // sets it to 150, while an entry at 90 leaves it at 100.
                    if (mDevice.getLast_log_sync() < actionLog.getServer_time()) {
                        mDevice.setLast_log_sync(actionLog.getServer_time());
                        DeviceDao.getInstance().saveDeviceWithSync(mDevice, false);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "updateLogToLocal: ", e);
            }
        });
    }

    /**
     * Called from the background thread, so the adapter update is posted to the RecyclerView's
     * main thread. An empty filtered list leaves the adapter as it was.
     */
    private void showLogs(List<ActionLog> logs) {
        List<ActionLog> filtered = filterLogs(logs);
        Log.d(TAG, "filtered: " + filtered.size());
        if (filtered.size() > 0) {
            recyclerView.post(() -> adapter.setLogs(filtered));
        }
    }

    // keeps only the action types shown in the history list
    private List<ActionLog> filterLogs(List<ActionLog> logs) {
        // The input order is kept, and an empty input gives an empty result. Type 1 has a case in
        // LogAdapter but is not in this set, so it never reaches the list through this path.
        List<ActionLog> result = new ArrayList<>();
        for (ActionLog log : logs) {
            if (log.getAction_type() == 2
                    || log.getAction_type() == 15
                    || log.getAction_type() == 4
                    || log.getAction_type() == 9
                    || log.getAction_type() == 3
                    || log.getAction_type() == 7

                    || log.getAction_type() == 5
                    || log.getAction_type() == 6
                    || log.getAction_type() == -5
                    || log.getAction_type() == -6
                    || log.getAction_type() == -9

                    || log.getAction_type() == -10
                    || log.getAction_type() == -11

                    || log.getAction_type() == 14
                    || log.getAction_type() == 13
                    || log.getAction_type() == 12

                    ) {
                result.add(log);
            }
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Newly added devices skip the load, so neither stored logs nor the Firebase subscription
        // start here for them.
        if (!bleManager.newDevice) loadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears logListener too, so subscribeLogs registers again on the next load.
        FirebaseSyncManager.getInstance().removeListener(logListener);
        logListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_log, container, false);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.sr_fragment_log);
        refreshLayout.setColorSchemeResources(R.color.primary);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.background);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_fragment_log_list);
        // The RecyclerView's own size does not depend on the adapter's content, so changes in the
        // list do not force it to measure itself again.
        recyclerView.setHasFixedSize(true);
        // use a linear layout manager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        // The adapter is created before any load, so setLogs always has a target once a
        // LoadLogsTask posts its results.
        adapter = new LogAdapter(getActivity(), recyclerView, new LogCallbackImpl(this));
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(() -> onRefreshRequested());
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseSyncManager.getInstance().logScreenView(getActivity(), this.getClass().getSimpleName());

        // readArguments runs after the executor is built and before onResume, which needs
        // bleManager and device.
        executor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), new PriorityThreadFactory(android.os.Process.THREAD_PRIORITY_BACKGROUND));
        // The thread ends after 60 s without work, so a closed page leaves none behind.
        executor.allowCoreThreadTimeOut(true);
        readArguments();
    }

    /**
     * Reloads only when a device was given, but stops the swipe spinner at once either way,
     * without waiting for the load to finish.
     */
    public void refresh() {
        if (device != null) {
            loadData();
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Makes threads that set their own Android process priority before running the task.
     */
    public static class PriorityThreadFactory implements ThreadFactory {
        private final int priority;


        public PriorityThreadFactory(int priority) {
            this.priority = priority;
        }


        @Override
        public Thread newThread(final Runnable runnable) {
            // setThreadPriority with a single argument changes the calling thread, so it must run
            // inside the new thread. If the priority call fails, the task still runs at the
            // default priority.
            Runnable wrapperRunnable = () -> {
                try {
                    android.os.Process.setThreadPriority(priority);
                } catch (Throwable t) {

                }
                runnable.run();
            };
            return new Thread(wrapperRunnable);
        }
    }
}
