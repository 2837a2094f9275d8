// Stand-in for the Play Core module install error codes: real values of those used here.
package com.google.android.play.core.splitinstall.model;

public @interface SplitInstallErrorCode {
    int MODULE_UNAVAILABLE = -2;
    int SESSION_NOT_FOUND = -4;
    int SERVICE_DIED = -9;
}
