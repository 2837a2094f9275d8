// Stand-in for the Play Store's in-app update service: the store holds the newest published version
// code of the app (none until publishVersionCode). A started flow opens the store page for result and
// downloads that version (listeners told DOWNLOADING, then DOWNLOADED, 100 ms of main-looper time
// apart); completeUpdate makes it the installed version. One store per device: the state is static.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppUpdateManagerFactory {
    // Version codes (0: none): published, installed by completeUpdate, of a flow not yet completed.
    private static int published, updatedTo, flowVersion;
    private static int flowStatus; // InstallStatus of that flow
    private static int flowRun;    // changes on each new flow and reset, so stale steps are dropped
    private static final List<InstallStateUpdatedListener> listeners =
            Collections.synchronizedList(new ArrayList<>());

    public static AppUpdateManager create(Context context) {
        return new Manager(context.getApplicationContext());
    }

    public static synchronized void publishVersionCode(int versionCode) {
        published = versionCode;
    }

    // Back to an empty store: nothing published or updated, no flow, no listeners.
    public static synchronized void reset() {
        published = updatedTo = flowVersion = flowStatus = 0;
        flowRun++;
        listeners.clear();
    }

    private static void tell(int run, int status) {
        synchronized (AppUpdateManagerFactory.class) {
            if (run != flowRun) {
                return;
            }
            flowStatus = status;
        }
        for (InstallStateUpdatedListener listener : new ArrayList<>(listeners)) {
            listener.onStateUpdate(new InstallState(status));
        }
    }

    private static final class Manager implements AppUpdateManager {
        private final Context context;

        Manager(Context context) {
            this.context = context;
        }

        @Override
        public Task<AppUpdateInfo> getAppUpdateInfo() {
            int installed = 0;
            try {
                installed = (int) context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
            } catch (Exception e) {
                // not installed: any published version is newer
            }
            synchronized (AppUpdateManagerFactory.class) {
                int availability = flowVersion != 0 ? UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
                        : published > Math.max(installed, updatedTo) ? UpdateAvailability.UPDATE_AVAILABLE
                        : UpdateAvailability.UPDATE_NOT_AVAILABLE;
                Log.i("PlayCore", "getAppUpdateInfo: installed " + Math.max(installed, updatedTo)
                        + ", published " + published + ", updateAvailability " + availability);
                return Tasks.forResult(new AppUpdateInfo(availability, flowVersion != 0 ? flowVersion : published));
            }
        }

        @Override
        public boolean startUpdateFlowForResult(AppUpdateInfo info, int type, Activity activity,
                int requestCode) throws IntentSender.SendIntentException {
            if (!info.isUpdateTypeAllowed(type)) {
                return false;
            }
            Uri page = Uri.parse("market://details?id=" + activity.getPackageName());
            activity.startIntentSenderForResult(PendingIntent.getActivity(activity, 0, new Intent(Intent.ACTION_VIEW,
                    page), PendingIntent.FLAG_IMMUTABLE).getIntentSender(), requestCode, null, 0, 0, 0);
            int run;
            synchronized (AppUpdateManagerFactory.class) {
                if (flowVersion != 0) {
                    return true; // a flow resumed: its download goes on
                }
                flowVersion = info.availableVersionCode();
                flowStatus = InstallStatus.DOWNLOADING;
                run = ++flowRun;
            }
            Handler main = new Handler(Looper.getMainLooper());
            main.postDelayed(() -> tell(run, InstallStatus.DOWNLOADING), 100);
            main.postDelayed(() -> tell(run, InstallStatus.DOWNLOADED), 200);
            return true;
        }

        @Override
        public Task<Void> completeUpdate() {
            synchronized (AppUpdateManagerFactory.class) {
                if (flowStatus != InstallStatus.DOWNLOADED) {
                    return Tasks.forException(new IllegalStateException("No downloaded update"));
                }
                updatedTo = flowVersion;
                flowVersion = flowStatus = 0;
                flowRun++;
            }
            return Tasks.forResult(null);
        }

        @Override
        public void registerListener(InstallStateUpdatedListener listener) {
            listeners.add(listener);
        }

        @Override
        public void unregisterListener(InstallStateUpdatedListener listener) {
            listeners.remove(listener);
        }
    }
}
