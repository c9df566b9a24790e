/*
 * Creates a HostPresenter in onCreate and forwards onResume and onActivityResult to it; the
 * fragment lifecycle runs onCreate first, so the presenter exists before either callback.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class HostFragment extends Fragment {
    private HostPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new HostPresenter(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onLifecycleEvent();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.handleActivityResult(requestCode, resultCode, data);
    }
}
