/*
 * Plays a single video file in the VideoView held by a VideoPlayView and restarts it whenever it
 * finishes. updateView sets the error and completion listeners, sets the path, shows the file name
 * in a toast and starts playback. isSupported checks only how the path ends.
 */
package it.velreria.vimar.screensaver.controllers;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.Toast;
import android.widget.VideoView;

import it.velreria.vimar.screensaver.views.ClockView;
import it.velreria.vimar.screensaver.views.VideoPlayView;

public class VideoPlayController extends BaseController implements ClockView.ClockViewEvents{

	private Context context;
	private String videoPath;
	
	
	public VideoPlayController (Context context, String videoPath) {
		super(context, 2);
		this.context = context;
		this.videoPath = videoPath;
	}

	public void init() {}
	
	/**
	 * The match is on the end of the whole lower-cased path, so "clip.MOV" is accepted; no dot
	 * before the suffix is required.
	 */
	public boolean isSupported() {
		final String MP4 = "mp4";
		final String AVI = "avi";
		final String MOV = "mov";
		final String TREGP = "3gp";
		final String MPEG = "mpeg";
		
		//accetta solo i mp4, avi, mov, 3gp o mpeg
		return 	this.videoPath.toLowerCase().endsWith(MP4) || 
				this.videoPath.toLowerCase().endsWith(AVI) ||
				this.videoPath.toLowerCase().endsWith(MOV) ||
				this.videoPath.toLowerCase().endsWith(TREGP) ||
				this.videoPath.toLowerCase().endsWith(MPEG);
	}
	
	@Override
	public void updateView() {
		
            final VideoView video = ((VideoPlayView) (this.getScreenView())).getVideo(); 
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener and restart the bad file.
            video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            	@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
            		Toast toast = Toast.makeText(context, "File video selezionato non valido!", Toast.LENGTH_SHORT);
    		    	toast.show();
    		    	return true;
    		    };
    		});
              
            video.setVideoPath(this.videoPath);
            // Starting again on completion makes the video loop for as long as the screen saver is
            // showing.
            video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            	@Override
				public void onCompletion(MediaPlayer arg0) {
            		video.start();
            		video.requestFocus();
            	    }
            	});
            
		    // The toast shows the text after the last '/', for example "a/b/clip.mp4" gives
		    // "clip.mp4"; a path with no '/' is shown whole.
		    String  tmpPath[] = this.videoPath.split("/");
		    
		    Toast toast = Toast.makeText(context, tmpPath[tmpPath.length-1], Toast.LENGTH_SHORT);
		    toast.show();
		    
		    video.start();
		    video.requestFocus();
	}

}
