/*
 * Shows three buttons, one per recording template. Tapping one records an analytics event, stores
 * the template id "1", "2" or "3" as an upload parameter and in the "prefs" shared preferences,
 * then starts the recording flow. Relies on BaseFragment setting mParent and mApp in onAttach
 * before the view is created.
 */
package nl.galvotor.selfideoclip.driefm;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import nl.galvotor.selfideoclip.shared.BaseFragment;

public class AppChooseFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return getActivity().getLayoutInflater().inflate(R.layout.fragment_driefm_app_choose, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binds all three button clicks to choose, so it must run once the view exists.
        ButterKnife.inject(this, view);

        mParent.trackScreen("DJ Choice");
    }

    @OnClick({R.id.buttonA, R.id.buttonB, R.id.buttonC})
    public void choose(View clickedButton) {
        switch (clickedButton.getId()) {
            case R.id.buttonA:
                mParent.trackEvent("Button", "Giel");
                break;
            case R.id.buttonB:
                mParent.trackEvent("Button", "Gerard");
                break;
            case R.id.buttonC:
                mParent.trackEvent("Button", "SanderEnCoen");
                break;
        }

        // Any id other than buttonA or buttonB maps to "3"; for example, buttonB gives "2".
        String templateid = (clickedButton.getId() == R.id.buttonA ? "1" : (clickedButton.getId() == R.id.buttonB ? "2" : "3"));
        mApp.setUploadParameter("templateid", templateid);

        // commit writes synchronously, and getDJName in Application reads this key later to fill
        // the share texts.
        getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("templateid", templateid).commit();

        mParent.startRecordingFlow();
    }

}
