// Stand-in for the Play Core module install exception: carries a SplitInstallErrorCode.
package com.google.android.play.core.splitinstall;

public class SplitInstallException extends Exception {
    private final int errorCode;

    public SplitInstallException(int errorCode) {
        super("Split install error: " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
