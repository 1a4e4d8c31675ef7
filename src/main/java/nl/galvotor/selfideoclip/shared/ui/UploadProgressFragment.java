/*
 * Screen shown while rendering. Its layout comes from the app, and if the layout holds a
 * videoSurface TextureView, a waiting video loops on it once the surface exists. When the surface
 * becomes available, the video's size is read, a MediaPlayer is prepared onto the texture, and the
 * view is scaled vertically to keep the video's aspect ratio. The player is released when the view
 * is destroyed.
 */
package nl.galvotor.selfideoclip.shared.ui;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import java.io.IOException;

import nl.galvotor.selfideoclip.shared.R;
import nl.galvotor.selfideoclip.shared.VideoRecordActivity;

public class UploadProgressFragment extends Fragment implements TextureView.SurfaceTextureListener {
    private VideoRecordActivity mParent;
    private TextureView videoSurface;
    private MediaPlayer videoPlayer;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mParent is set in onAttach, which runs before onCreateView, so the app lookup here has
        // its parent.
        return getActivity().getLayoutInflater().inflate(mParent.getApp().getProgressFragmentLayout(), container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mParent = (VideoRecordActivity)activity;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player exists only if a surface became available, so a layout without videoSurface
        // never creates one.
        if(videoPlayer != null) {
            videoPlayer.release();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);

        mParent.trackScreen("Render Page");

        // Layouts without a videoSurface skip the waiting video entirely.
        if(view.findViewById(R.id.videoSurface) != null) {
            showWaitingVideo(view);
        }
    }

    private void showWaitingVideo(View view) {
            videoSurface = (TextureView)view.findViewById(R.id.videoSurface);
            videoSurface.setSurfaceTextureListener(this);
    }

    @OnClick(R.id.resetButton)
    @Optional
    public void reset() {
        mParent.reset();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        System.out.println("Surface texture available, " + width + "x" + height);

        Uri waitingVideoURI = mParent.getApp().getWaitingVideoURI(getActivity());
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(getActivity(), waitingVideoURI);
        // The waiting video must carry width and height metadata, because both strings go straight
        // to parseInt.
        int vheight = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        int vwidth = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));

        videoPlayer = new MediaPlayer();
        try {
            videoPlayer.setDataSource(getActivity(), waitingVideoURI);
            videoPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            // On failure the unprepared player stays in videoPlayer, so onDestroyView still
            // releases it.
            return;
        }
        Surface s = new Surface(surface);
        videoPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        videoPlayer.setSurface(s);

        // Scales the height so the stretched texture keeps the video's aspect ratio, pivoting on
        // the center. Example: a 1080x1920 view with 640x480 video gives 1080/640 = 1.6875,
        // divided by 1920/480 = 4, so scaleY = 0.421875, a centered band 810 pixels tall.
        float scaleY = (float)width / vwidth;
        scaleY /= (float)height / vheight;
        Matrix m = new Matrix();
        m.setScale(1,scaleY, width / 2.0F, height / 2.0F);
        videoSurface.setTransform(m);


        videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Each time the video ends, playback restarts from 6000 ms, not from 0.
                videoPlayer.seekTo(6000);
                videoPlayer.start();
            }
        });
        videoPlayer.start();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the texture.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
