/*
 * Plays the video at a fixed address in a VideoView with a MediaController attached, starting
 * playback as soon as the activity is created.
 */
package share.applicazione;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.sicurit.sicu.R;

public class StreamActivity extends Activity {

	static String RTSP_URL = "https://www.youtube.com/watch?v=MUXveS-0Jqs";
	static final String USERNAME = "admin";
	static final String PASSWORD = "admin";
	String caricamento = "";
	private MediaController mediaControls;
	private VideoView myVideoView;
	String daticentrale;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoview_main);
        // mediaControls is null on a new instance, so one controller is built per activity
        // instance.
        if (mediaControls==null)
        {
            mediaControls = new MediaController(this);
           
        }
        
        myVideoView = (VideoView) findViewById(R.id.videoView);
        myVideoView.setMediaController(mediaControls);
        Uri video = Uri.parse(RTSP_URL);
        myVideoView.setVideoURI(video);	
        myVideoView.start();
    }
}
