package app.ui;

import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Hands activity results that reach the host fragment on to the fragments it hosts. A result
 * that arrives while the host is not resumed is kept and handed on at the next resume.
 */
class HostPresenter {

    private final HostFragment host;
    private int pendingRequestCode;
    private int pendingResultCode;
    private Intent pendingData;
    private boolean hasPending;

    HostPresenter(HostFragment host) {
        this.host = host;
    }

    void onLifecycleEvent() {
        if (hasPending) {
            hasPending = false;
            deliver(pendingRequestCode, pendingResultCode, pendingData);
            pendingData = null;
        }
    }

    void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (host.isResumed()) {
            deliver(requestCode, resultCode, data);
        } else {
            pendingRequestCode = requestCode;
            pendingResultCode = resultCode;
            pendingData = data;
            hasPending = true;
        }
    }

    private void deliver(int requestCode, int resultCode, Intent data) {
        for (Fragment child : host.getChildFragmentManager().getFragments()) {
            child.onActivityResult(requestCode, resultCode, data);
        }
    }
}
