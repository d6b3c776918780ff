/*
 * Records a voice message from the microphone to a fixed file on external storage, plays it back,
 * and reports progress to a Handler supplied by the caller. One state field (stopped, recording,
 * playing or paused) decides what recordMode, playMode, pauseMode and stopMode do. A call made in
 * a state its switch does not handle does nothing. Per-second Timer tasks increment the shared
 * counter sec and post it as arg1. arg2 carries the total length during playback and -1 otherwise.
 * Ending a recording through stopMode reloads the file, so its rounded duration becomes the new
 * total.
 */
package it.velreria.vimar.settings.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class AudioRecorderController {
	private MediaRecorder mediaRecorder;
	private MediaPlayer mp;
	/**
	 * Holds one of the four STATE_ constants, and only the mode methods change it.
	 */
	private int recording_state = 0;
	private static final int STATE_STOPPED = 0, STATE_RECORDING = 1, STATE_PLAYING = 2, STATE_PAUSED = 3;
	
	private static final long RECORDING_TIMEOUT_MILLIS = 20 * 1000;
	
	private Timer timer, recordingTimeout;
	
	/**
	 * sec is the elapsed-second counter that Timer threads advance; starting it at -1 makes the
	 * first, immediate tick report 0. total_sec is the loaded file's length in whole seconds, or 0
	 * when the file does not exist.
	 */
	int sec=-1, total_sec=0;
	private Handler elapsed_handler;

	public AudioRecorderController (Handler handler){
		this.elapsed_handler = handler;
		// Prepares a player for any message already on disk so that its length is posted right
		// away.
		loadMessage();
	}
	public void recordMode(){
		switch(recording_state){
			case STATE_STOPPED:
				if (mediaRecorder == null){
					recording_state = STATE_RECORDING;
					// The state is set before record() runs, so a later stopMode takes the
					// recording branch whether or not the recorder started.
					record();
					sec = -1; 
	       			 timer = new Timer();
	     	        timer.schedule(
	     	        		new TimerTask() {
						          @Override
						          public void run() {				
						        	  // Recording ticks send -1 as the total because the final
						        	  // length is known only after stopping.
						        	  sendMsgToHandler(++sec, -1);
						          }
						        }, 0, 1000);
				}
				break;		
				
		}
	}
	
	public void playMode (){
		switch(recording_state){
			case STATE_STOPPED:
				// A player released by an earlier stop is recreated from the file here.
				if (mp == null)	loadMessage();
				recording_state = STATE_PLAYING;
				if (mp!=null) mp.start();
				sec = -1;
	
				timer = new Timer();
	  	        timer.schedule(
		        		new TimerTask() {
					          @Override
					          public void run() {				
					        	  sendMsgToHandler(++sec, total_sec);
					          }
					        }, 0, 1000);
				
				break;
			case STATE_PAUSED:
				mp.start();
				recording_state = STATE_PLAYING;
				// Resumes the counter from the player position: at 7300 ms sec becomes 6, so the
				// immediate first tick posts 7.
				sec = mp.getCurrentPosition() / 1000 - 1;
	
				timer = new Timer();
	  	        timer.schedule(
		        		new TimerTask() {
					          @Override
					          public void run() {				
					        	  sendMsgToHandler(++sec, total_sec);
					          }
					        }, 0, 1000);
				
				break;
		}
		
	}
		
	public void pauseMode(){
	        switch(recording_state){
		        case (STATE_PLAYING):
		        	if (mp!=null){
		        		// The tick timer is cancelled before pausing, even if playback already ended.
		        		if (timer!=null){
			        		timer.cancel();
			        		timer.purge();
		        		}
			        	mp.pause();
			        	recording_state = STATE_PAUSED;		        	
		        	}
		        		
		        	break;

	        }
	}	
	
	
	public void stopMode(){		
		switch (recording_state){
			case(STATE_RECORDING):
				stopRecording();
				if (recordingTimeout!=null){
					recordingTimeout.cancel();
					recordingTimeout.purge();
				}
				if (timer!=null){
					timer.cancel();
					timer.purge();
				}
				// Loads the file just written, so total_sec holds the new recording's length
				// before the final message below.
				loadMessage();
				break;
			case(STATE_PLAYING):
				if (mp!=null){
					mp.stop();
					mp.release();
					mp = null;
				}
				
				if (timer!=null){
					timer.cancel();
					timer.purge();
				}
				break;
			case(STATE_PAUSED):
				if (mp!=null){
	        	mp.stop();
				mp.release();
				mp = null;
				}
				
				if (timer!=null){
					timer.cancel();
					timer.purge();
				}
				break;
		
		}
		recording_state = STATE_STOPPED;
		// Every stop, whatever the state was, posts total_sec with -1 as arg2.
		sendMsgToHandler(total_sec, -1);
	}
	
	

	private void loadMessage() {
		
		File message = new File("/mnt/sdcard/answering_machine_voice_call");
		if (!message.exists()){
			total_sec = 0;
		}
		else{
			// An existing player is torn down first; any error while doing so is printed and
			// ignored.
			if (mp!=null){
				try{
					mp.stop();
					mp.reset();
					mp.release();
					mp = null;
				}
				catch (Exception e){
					e.printStackTrace();
				}
			}
			
			mp = new MediaPlayer();
			try{
				mp.setDataSource("/mnt/sdcard/answering_machine_voice_call");
				mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mp.prepare();	
				// Rounds milliseconds to the nearest second: 4499 ms gives 4 and 4500 ms gives 5.
				total_sec = (mp.getDuration() + 500)/1000;
				sendMsgToHandler(total_sec, -1);
				
			}
			catch (Exception e){
				e.printStackTrace();
				mp.release();
				// Leaving mp null makes playMode try loading again on its next call.
				mp = null;
			}
		}
		
	}
	public void record(){
		mediaRecorder = new android.media.MediaRecorder();
		try{
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		} 
		catch (Exception e){
			e.printStackTrace();
			mediaRecorder.release();
			mediaRecorder = null;
			return;
			
		}
		
		File checkFileExist = new File("/mnt/sdcard/answering_machine_voice_call");
		if (checkFileExist.exists()){	
			// Deleting first makes each recording replace the old message.
			checkFileExist.delete();
		}
		
		mediaRecorder.setOutputFile("/mnt/sdcard/answering_machine_voice_call");
		if (mediaRecorder!=null){
			try {
				mediaRecorder.prepare();
				mediaRecorder.start();	
				
				recordingTimeout = new Timer();
				// After 20 seconds this posts arg1 = sec+1 and arg2 = sec; it does not stop the
				// recorder, which only stopMode does, cancelling this timer too.
				recordingTimeout.schedule(new TimerTask() {
					
					@Override
					public void run() {
						sendMsgToHandler(sec+1, sec);
						recordingTimeout = null;
					}
				}, RECORDING_TIMEOUT_MILLIS);

			} catch (Exception e) {
				e.printStackTrace();
				mediaRecorder.release();
				mediaRecorder = null;
			}
			
		}
	}
	
	
	
	public void stopRecording() {
		if (mediaRecorder!=null){
			try {
				// stop() can throw a RuntimeException, and catching it lets reset and release
				// still run.
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
	    	mediaRecorder.reset();
	    	mediaRecorder.release();
	    	mediaRecorder = null;
		}	
	}

	private void sendMsgToHandler (int seconds, int total_seconds){
		Message message = new Message();
		// Targeting elapsed_handler means the message is handled on that Handler's thread rather
		// than the Timer thread, with arg1 as seconds and arg2 as the total or -1.
		message.setTarget(elapsed_handler);
		message.arg1 = seconds;
		message.arg2 = total_seconds;
		message.sendToTarget();
		
	}
}
