/*
 * Inflates the offline layout into the container without attaching it, and keeps no state or
 * listeners.
 */
package nl.galvotor.selfideoclip.shared;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shown when the video service is off or does not answer.
 */
public class AppOfflineFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_app_offline, container, false);
    }
}
