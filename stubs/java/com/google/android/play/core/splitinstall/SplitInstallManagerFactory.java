// Stand-in for the Play Store's on-demand module service: a module feature_<CODE> can be had exactly
// when the app's assets hold gfx/assets_<CODE>, its download being the files there. An install is a
// session whose states (PENDING, DOWNLOADING from 0 and after each file, DOWNLOADED, INSTALLING,
// INSTALLED) reach the listeners on the main looper, 100 ms of looper time apart. One store per
// device: installed modules, sessions and listeners are static.
package com.google.android.play.core.splitinstall;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.splitinstall.model.SplitInstallErrorCode;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SplitInstallManagerFactory {
    public static final long STEP_MS = 100;
    private static final Set<String> installed = new HashSet<>();
    private static final Map<Integer, Session> sessions = new LinkedHashMap<>();
    private static final List<SplitInstallStateUpdatedListener> listeners = new ArrayList<>();
    private static int lastSessionId;

    public static SplitInstallManager create(Context context) {
        return new Manager(context.getAssets());
    }

    // A fresh store: no modules, sessions (their next steps dropped) or listeners.
    public static void reset() {
        // reset and failSession exist only in this stub; Play Core's factory offers no call to
        // clear the store or fail a session.
        installed.clear();
        sessions.clear();
        listeners.clear();
        lastSessionId = 0;
    }

    // The store fails a running session with this code (e.g. -9): listeners told, next steps dropped.
    public static boolean failSession(int sessionId, int errorCode) {
        return end(sessionId, SplitInstallSessionStatus.FAILED, errorCode);
    }

    private static boolean end(int sessionId, int status, int errorCode) {
        Session session = sessions.get(sessionId);
        if (session == null || session.ended()) {
            return false;
        }
        SplitInstallSessionState state = session.state = session.state(status, errorCode,
                session.state.bytesDownloaded());
        new Handler(Looper.getMainLooper()).post(() -> tell(state));
        return true;
    }

    private static void tell(SplitInstallSessionState state) {
        for (SplitInstallStateUpdatedListener listener : new ArrayList<>(listeners)) {
            listener.onStateUpdate(state);
        }
    }

    private static final class Session implements Runnable {
        final int id = ++lastSessionId;
        final List<String> modules;
        final long total;
        final List<SplitInstallSessionState> steps = new ArrayList<>();
        SplitInstallSessionState state;

        // marks: bytes downloaded after each file, the last one being the total
        Session(List<String> modules, List<Long> marks) {
            this.modules = modules;
            total = marks.get(marks.size() - 1);
            steps.add(state(SplitInstallSessionStatus.PENDING, 0, 0));
            steps.add(state(SplitInstallSessionStatus.DOWNLOADING, 0, 0));
            for (long done : marks) {
                steps.add(state(SplitInstallSessionStatus.DOWNLOADING, 0, done));
            }
            steps.add(state(SplitInstallSessionStatus.DOWNLOADED, 0, total));
            steps.add(state(SplitInstallSessionStatus.INSTALLING, 0, total));
            steps.add(state(SplitInstallSessionStatus.INSTALLED, 0, total));
            state = steps.get(0);
        }

        SplitInstallSessionState state(int status, int errorCode, long done) {
            return new SplitInstallSessionState(id, status, errorCode, done, total);
        }

        // INSTALLED is the last step; FAILED and CANCELED come after it in value.
        boolean ended() {
            return steps.isEmpty() || state.status() > SplitInstallSessionStatus.INSTALLED;
        }

        // Delivers the next state and schedules the one after.
        @Override
        public void run() {
            if (sessions.get(id) != this || ended()) {
                return;
            }
            state = steps.remove(0);
            if (state.status() == SplitInstallSessionStatus.INSTALLED) {
                installed.addAll(modules);
            } else {
                new Handler(Looper.getMainLooper()).postDelayed(this, STEP_MS);
            }
            tell(state);
        }
    }

    private static final class Manager implements SplitInstallManager {
        private final AssetManager assets;

        Manager(AssetManager assets) {
            this.assets = assets;
        }

        @Override
        public void registerListener(SplitInstallStateUpdatedListener listener) {
            listeners.add(listener);
        }

        @Override
        public void unregisterListener(SplitInstallStateUpdatedListener listener) {
            listeners.remove(listener);
        }

        @Override
        public Task<Integer> startInstall(SplitInstallRequest request) {
            List<Long> marks = new ArrayList<>();
            long done = 0;
            for (String module : request.getModuleNames()) {
                String[] files = null;
                String folder = "gfx/assets_" + module.substring(module.indexOf('_') + 1);
                try {
                    files = module.startsWith("feature_") ? assets.list(folder) : null;
                } catch (Exception e) {
                    // unavailable
                }
                if (files == null || files.length == 0) {
                    return Tasks.forException(new SplitInstallException(SplitInstallErrorCode.MODULE_UNAVAILABLE));
                }
                for (String file : files) {
                    try (InputStream in = assets.open(folder + "/" + file)) {
                        for (int n = in.read(new byte[8192]); n > 0; n = in.read(new byte[8192])) {
                            done += n;
                        }
                    } catch (Exception e) {
                        // a sub-folder counts 0 bytes
                    }
                    marks.add(done);
                }
            }
            Session session = new Session(request.getModuleNames(), marks);
            sessions.put(session.id, session);
            new Handler(Looper.getMainLooper()).postDelayed(session, STEP_MS);
            return Tasks.forResult(session.id);
        }

        @Override
        public Task<Void> cancelInstall(int sessionId) {
            // The session goes straight to CANCELED; Play Core first reports CANCELING and only
            // then CANCELED.
            if (end(sessionId, SplitInstallSessionStatus.CANCELED, 0)) {
                return Tasks.forResult(null);
            }
            return Tasks.forException(new SplitInstallException(SplitInstallErrorCode.SESSION_NOT_FOUND));
        }

        @Override
        public Task<List<SplitInstallSessionState>> getSessionStates() {
            List<SplitInstallSessionState> states = new ArrayList<>();
            for (Session session : sessions.values()) {
                states.add(session.state);
            }
            return Tasks.forResult(states);
        }

        @Override
        public Set<String> getInstalledModules() {
            return new HashSet<>(installed);
        }
    }
}
