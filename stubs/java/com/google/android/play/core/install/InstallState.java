// Stand-in for the Play Core install state: the status of an in-app update download.
package com.google.android.play.core.install;

public class InstallState {
    private final int status;

    public InstallState(int installStatus) {
        status = installStatus;
    }

    public int installStatus() {
        return status;
    }
}
