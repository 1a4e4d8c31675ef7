/*
 * Inflates the start layout and wires its start button, so that a click asks the inherited mParent
 * to show a new AppChooseFragment. No state is kept between clicks.
 */
package nl.galvotor.selfideoclip.driefm;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nl.galvotor.selfideoclip.shared.BaseFragment;

/**
 * The start screen; its button leads to the DJ choice.
 */
public class AppStartFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates through the activity's inflater, not the one passed in. attachToRoot is false
        // because the fragment manager adds the view to the container itself.
        return getActivity().getLayoutInflater().inflate(R.layout.fragment_driefm_app_start, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.startButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mParent.showFragment(new AppChooseFragment());
            }
        });
    }
}
