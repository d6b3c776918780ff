/*
 * Screensaver video container: the constructor inflates the video layout into this RelativeLayout
 * and keeps its VideoView, which getVideo hands to callers.
 */
package it.velreria.vimar.screensaver.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import it.velreria.vimar.MainModule.R;

public class VideoPlayView extends RelativeLayout {

	private VideoView video;

	public VideoPlayView(Context context) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.screensaver_video_view, this, true);

		video = ((VideoView) findViewById(R.id.video));
	}

	public VideoView getVideo() {
		return video;
	}

	/**
	 * Replaces only the stored reference; the inflated VideoView stays in the layout and the one
	 * passed in is not added to it.
	 */
	public void setVideo(VideoView video) {
		this.video = video;
	}

}
