// Stand-in for the Play Core module session state: one state of an install session.
package com.google.android.play.core.splitinstall;

/**
 * No moduleNames() here, unlike Play Core's session state, which reports the session's modules.
 */
public class SplitInstallSessionState {
    private final int sessionId;
    private final int status;
    private final int errorCode;
    private final long bytesDownloaded;
    private final long totalBytes;

    SplitInstallSessionState(int sessionId, int status, int errorCode, long bytesDownloaded,
            long totalBytes) {
        this.sessionId = sessionId;
        this.status = status;
        this.errorCode = errorCode;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytes = totalBytes;
    }

    public int sessionId() {
        return sessionId;
    }

    public int status() {
        return status;
    }

    public int errorCode() {
        return errorCode;
    }

    public long bytesDownloaded() {
        return bytesDownloaded;
    }

    public long totalBytesToDownload() {
        return totalBytes;
    }
}
