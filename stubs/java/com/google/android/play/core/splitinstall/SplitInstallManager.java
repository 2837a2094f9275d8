// Stand-in for the Play Core module install manager (see SplitInstallManagerFactory for the behaviour).
package com.google.android.play.core.splitinstall;

import com.google.android.gms.tasks.Task;

import java.util.List;
import java.util.Set;

public interface SplitInstallManager {
    void registerListener(SplitInstallStateUpdatedListener listener);

    void unregisterListener(SplitInstallStateUpdatedListener listener);

    Task<Integer> startInstall(SplitInstallRequest request);

    Task<Void> cancelInstall(int sessionId);

    Task<List<SplitInstallSessionState>> getSessionStates();

    Set<String> getInstalledModules();
}
