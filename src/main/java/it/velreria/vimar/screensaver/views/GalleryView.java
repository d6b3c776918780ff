/*
 * Screensaver picture frame: the constructor inflates the gallery layout into this LinearLayout,
 * finds its image view and loads one fade-in animation. Both setNextImage overloads reuse that
 * animation. Each call swaps the picture, from either a resource id or a bitmap, and restarts the
 * fade on it, so every new image fades in.
 */
package it.velreria.vimar.screensaver.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import it.velreria.vimar.MainModule.R;

public class GalleryView extends LinearLayout {
	
	public static interface GalleryViewEvents {

	}

		private ImageView gallery;
		private Animation fadeInAnimation;
	
		public GalleryView(Context context) {
			super(context);

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.screensaver_gallery_view, this, true);

			gallery = (ImageView) findViewById(R.id.gallery);	
			
            // Loaded once here and shared by both overloads; starting it again restarts it from
            // its first frame.
            this.fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.scrrensaver_fade_in);

		}

			public void setNextImage(int imgResource) {
				gallery.setImageResource(imgResource);	
				gallery.startAnimation(fadeInAnimation);
			}
			
			public void setNextImage(Bitmap img) {
				gallery.setImageBitmap(img);
				gallery.startAnimation(fadeInAnimation);
				
				// ottimizzo la memoria per le foto successive
				try {
					 
					// Both calls only ask the runtime to collect garbage and may have no effect;
					// any exception is ignored so that showing the image never fails here.
					System.gc(); 
					Runtime.getRuntime().gc(); 
				
				} catch(Exception e) {
				}
				
				
			}
}
