/*
 * Base screen that plays the finished video in a VideoView and offers share, save and reset
 * buttons; subclasses choose the layout. Playback starts as soon as the view is created. A tap on
 * the click area pauses or resumes, with movieButton's visibility serving as the play state and
 * restartMovie forcing the next play to start from 0. Each share button is kept, hidden or turned
 * into an install hint depending on whether its app is installed and can handle the share intent.
 */
package nl.galvotor.selfideoclip.shared.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import java.util.List;

import nl.galvotor.selfideoclip.shared.BaseFragment;
import nl.galvotor.selfideoclip.shared.R;

/**
 * Shows a preview with options to share or redo the experience.
 */
public abstract class GenericPlaybackFragment extends BaseFragment implements View.OnClickListener {

    public static final String PKG_FACEBOOK = "com.facebook.katana";
    public static final String PKG_TWITTER = "com.twitter.android";
    public static final String PKG_INSTAGRAM = "com.instagram.android";

    /**
     * firstTime makes the onResume that follows onViewCreated skip the reload; restartMovie tells
     * checkMovieState to seek to 0 before the next start.
     */
    private boolean firstTime, restartMovie;
    private View resetButton;
    private ImageView movieButton;
    private VideoView videoView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    /**
     * The layout must contain every id looked up in onViewCreated, since the found views are used
     * without null checks.
     */
    protected abstract int getLayoutId();

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("resume");
        // On later resumes the video is reloaded and held paused at 14000 ms behind the play
        // button; restartMovie makes the next tap play from the beginning.
        if(firstTime) {
            firstTime = false;
        }
        else {
            videoView.setVideoURI(Uri.fromFile(mParent.getVideoFile()));
            videoView.start();
            videoView.seekTo(14000);
            videoView.pause();

            movieButton.setImageResource(R.drawable.btn_play);
            movieButton.setVisibility(View.VISIBLE);
            restartMovie = true;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // shareButtonConditional calls getView(), which already returns the inflated view at this
        // point in onViewCreated.
        shareButtonConditional(R.id.facebookButton, PKG_FACEBOOK, "Facebook");
        shareButtonConditional(R.id.twitterButton, PKG_TWITTER, "Twitter");
        shareButtonConditional(R.id.instagramButton, PKG_INSTAGRAM, "Instagram");

        // This button only shows the saved message; no file is written here.
        View saveButton = view.findViewById(R.id.shareButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(v.getContext(), v.getContext().getResources().getString(R.string.movie_saved), Toast.LENGTH_LONG).show();
            }
        });

        movieButton = (ImageView)view.findViewById(R.id.movieButton);
        resetButton = view.findViewById(R.id.resetButton);

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mParent.trackEvent("Button", "Opnieuw");
                mParent.reset();
            }
        });


        /** Locate the VideoView */
        videoView = (VideoView) view.findViewById(R.id.videoView);

        /**
         * Assign path of selected video from the videoUri to the created video object.
         * Uri.fromFile(file) will convert file to Uri Path
         */
        videoView.setVideoURI(Uri.fromFile(mParent.getVideoFile()));

        // On completion the rewind icon appears and restartMovie is set, so the next tap seeks to
        // 0 before playing.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                System.out.println("complete");
                movieButton.setVisibility(View.VISIBLE);
                movieButton.setAlpha(1);
                movieButton.setImageResource(R.drawable.btn_rewind);
                restartMovie = true;
            }
        });


        // Hiding the button while playback starts sets the initial state: GONE means playing in
        // checkMovieState.
        movieButton.setVisibility(View.GONE);
        videoView.start();
        firstTime = true;

        View clickArea = view.findViewById(R.id.clickArea);
        clickArea.setOnClickListener(this);

        mParent.trackScreen("Preview Page");
    }

    /**
     * A non-null package that is not installed gets a click handler that toasts an install request
     * naming appName, and the method returns before any intent is built. Otherwise it builds the
     * share intent; if no activity resolves it, the button is hidden, and if one does, a click
     * logs the target and launches it. A null package skips the install check.
     */
    private void shareButtonConditional(int buttonRes, final String packageName, final String appName) {
        View button = getView().findViewById(buttonRes);
        if(packageName != null) {
            try {
                mParent.getPackageManager().getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                System.out.println("NO: " + packageName);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(getActivity(), String.format(getActivity().getString(R.string.app_install), appName), Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
        }
        final Intent intent = createShareIntent(packageName);
        PackageManager packageManager = mParent.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        // An empty list means no installed activity accepts this intent, so the button disappears
        // instead of failing on click.
        if(list.size() == 0) {
            // nothing handles the intent -> hide
            System.out.println("Damn... " + intent.toString());
            button.setVisibility(View.GONE);
        }
        else {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mParent.trackEvent("ShareButton", packageName == null ? "Camera roll" : packageName);
                    startShareIntent(packageName, intent);
                }
            });
        }
    }

    /**
     * A named package already targets one app through setPackage; a null package gets a chooser
     * titled "Share this".
     */
    protected void startShareIntent(String packageName, Intent intent) {
        if(packageName != null) {
            startActivity(intent);
        }
        else {
            Intent i = Intent.createChooser(intent, "Share this");
            startActivity(i);
        }
    }

    /**
     * The three named packages get ACTION_SEND: two send text (the page URL, or the app's share
     * text built from it), and the third also streams the video file as video/mp4. A null package
     * opens the video itself, and any other package opens the page URL.
     */
    protected Intent createShareIntent(String packageName) {
        Intent shareIntent;
        final String pageurl = mParent.getPageURL();
        if (PKG_FACEBOOK.equals(packageName)) {
            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, pageurl);
            shareIntent.setPackage(packageName);
        }
        else if (PKG_TWITTER.equals(packageName)) {
            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, mParent.getApp().getTwitterShareText(mParent.getPageURL()));
            shareIntent.setPackage(packageName);
        }
        else if (PKG_INSTAGRAM.equals(packageName)) {
            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("video/mp4");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mParent.getVideoFile()));
            shareIntent.putExtra(Intent.EXTRA_TEXT, mParent.getApp().getInstagramShareText(mParent.getPageURL()));
            shareIntent.setPackage(packageName);
        }
        else if(packageName == null) {

            String path = mParent.getVideoFile().getAbsolutePath();

            shareIntent = new Intent(android.content.Intent.ACTION_VIEW);
            Uri uri = Uri.parse("file://" + path);
            shareIntent.setDataAndType(uri, "video/*");
        }
        else {
            shareIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(pageurl));
        }
        return shareIntent;
    }

    @Override
    public void onClick(View v) {
        checkMovieState();
    }

    /**
     * If the button is GONE, the video counts as playing, so it pauses and shows play. Otherwise
     * it resumes from the current position, unless restartMovie is set or the video is already
     * playing; in that case it seeks to 0 first and clears restartMovie. Either way the button is
     * hidden again.
     */
    private void checkMovieState() {
        if(movieButton.getVisibility() == View.GONE) {
            videoView.pause();
            movieButton.setImageResource(R.drawable.btn_play);
            movieButton.setVisibility(View.VISIBLE);
        }
        else {
            if (!videoView.isPlaying() && !restartMovie) {
                videoView.start();
            }
            else {
                videoView.seekTo(0);
                videoView.start();
                restartMovie = false;
            }
            movieButton.setVisibility(View.GONE);
        }
    }
}
