// Stand-in for com.google.android.play.core.listener.StateUpdatedListener (Play Core, not served by the registries).
package com.google.android.play.core.listener;

public interface StateUpdatedListener<StateT> {
    void onStateUpdate(StateT state);
}
