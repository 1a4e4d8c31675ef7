/*
 * Supplies this flavor's playback layout to GenericPlaybackFragment through getLayoutId.
 */
package nl.galvotor.selfideoclip.driefm;

import nl.galvotor.selfideoclip.shared.ui.GenericPlaybackFragment;

public class PlaybackFragment extends GenericPlaybackFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_driefm_playback;
    }
}
