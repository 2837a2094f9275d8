// Stand-in for the Play Core update info: what the store offers for this app.
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateInfo {
    private final int availability;
    private final int versionCode;

    AppUpdateInfo(int availability, int versionCode) {
        this.availability = availability;
        this.versionCode = versionCode;
    }

    public int updateAvailability() {
        return availability;
    }

    public int availableVersionCode() {
        return versionCode;
    }

    // FLEXIBLE (0) and IMMEDIATE (1) are allowed for an update on offer or in progress.
    public boolean isUpdateTypeAllowed(int type) {
        return availability >= UpdateAvailability.UPDATE_AVAILABLE && (type == 0 || type == 1);
    }
}
