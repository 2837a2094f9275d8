// Stand-in for the Play Core install state listener: told each state of an update download.
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
