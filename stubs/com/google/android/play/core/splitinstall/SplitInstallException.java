// Stand-in for com.google.android.play.core.splitinstall.SplitInstallException (Play Core): a split install that failed,
// with its SplitInstallErrorCode.
package com.google.android.play.core.splitinstall;

public class SplitInstallException extends Exception {
    private final int errorCode;

    public SplitInstallException(int errorCode) {
        super("Split Install Error(" + errorCode + ")");
        this.errorCode = errorCode;
    }

    public int getErrorCode() { return errorCode; }
}
