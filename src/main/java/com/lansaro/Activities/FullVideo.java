/*
 * Plays a video full screen: onCreate drops the title bar, sets the full-screen flag, makes a
 * VideoView the whole content and gives it a MediaController for pause and seeking. The address
 * comes from the static contentUrl, which the caller sets before starting the activity.
 */
package com.lansaro.Activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays contentUrl full screen with the platform's controls.
 */
public class FullVideo extends Activity {

    /**
     * Read only in onCreate, so changing it later does not affect a player already running.
     */
    public static String contentUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        MediaController controller = new MediaController(this);
        // Anchoring positions the controller bar over the video view.
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setVideoURI(Uri.parse(contentUrl));
        videoView.start();
    }
}
