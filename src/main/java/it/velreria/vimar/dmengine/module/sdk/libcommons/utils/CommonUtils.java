/*
 * Static helpers that download images and files over URL connections, convert between Bitmaps,
 * byte arrays, strings and streams, resize bitmaps and find a running thread by name. The methods
 * share no state, and each can be called on its own. Several return null on null input or on an
 * I/O or decode failure instead of throwing.
 */
package it.velreria.vimar.dmengine.module.sdk.libcommons.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class CommonUtils {

	/**
	 * Metodo che scarica un immagine e la trasforma in un bytearray
	 * 
	 * @param image_url
	 * @return
	 */
	public static byte[] getUrlImageAsByteArray(String image_url) {

		// Stays null on a malformed URL, an I/O error or an undecodable response, so callers get
		// null rather than an exception.
		byte[] imageBytes = null;

		URL ImageFileUrl = null;

		try {
			ImageFileUrl = new URL(image_url);
		} catch (MalformedURLException e) {
			return imageBytes;
		}

		ByteArrayOutputStream baos = null;
		HttpURLConnection conn = null;
		InputStream is = null;

		try {

			conn = (HttpURLConnection) ImageFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();

			is = conn.getInputStream();

			// The body is decoded and then re-encoded as PNG, so the returned bytes are PNG
			// whatever format the server sent; PNG ignores the quality value of 0.
			Bitmap bitmap = BitmapFactory.decodeStream(is);

			baos = new ByteArrayOutputStream();
			if (bitmap != null) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
			}
			if (bitmap == null) {
				return imageBytes;
			}
		} catch (IOException e) {
			return imageBytes;
		} finally {
			// Runs on every exit, including the early returns, so the stream and connection are
			// released each time.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Reached only when the bitmap decoded, so baos holds the PNG bytes.
		imageBytes = baos.toByteArray();

		return imageBytes;
	}

	public static byte[] getBitmapAsCompressedByteArray(Bitmap bmp,
			Bitmap.CompressFormat format, int quality) {

		byte[] byteArray = null;

		if (bmp == null)
			return null;

		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		// Format and quality go straight to Bitmap.compress; JPEG at 80 is lossy, while PNG
		// ignores quality.
		bmp.compress(format, quality, stream);

		byteArray = stream.toByteArray();

		return byteArray;
	}

	public static Bitmap getByteArrayAsBitmapSubSampled(byte[] byteImage,
			int subSamplingFactor) {
		if (byteImage == null) {
			return null;
		}
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With a factor of 4, a 400x200 image decodes at about 100x50; 1 or less decodes at full
		// size.
		options.inSampleSize = subSamplingFactor;
		bitmap = BitmapFactory.decodeByteArray(byteImage, 0, byteImage.length,
				options);
		return bitmap;
	}

	/**
	 * Torna una particolare Bitmap da tipo byte array
	 * 
	 * @param byteImage
	 * @return
	 */
	public static Bitmap getByteArrayAsBitmap(byte[] byteImage) {
		if (byteImage == null) {
			return null;
		}
		Bitmap bmp = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A 16 KB scratch buffer for the decoder; any Throwable while decoding, including
			// running out of memory, leaves bmp null.
			options.inTempStorage = new byte[16 * 1024];
			options.inJustDecodeBounds = false;
			bmp = BitmapFactory.decodeByteArray(byteImage, 0, byteImage.length,
					options);
		} catch (Throwable error) {
		}

		return bmp;
	}

	public static byte[] getBitmapAsByteArray(Bitmap bmp) {

		byte[] byteArray = null;

		if (bmp == null)
			return null;

		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		// Always PNG, which is lossless, so the quality of 0 has no effect.
		bmp.compress(Bitmap.CompressFormat.PNG, 0, stream);

		byteArray = stream.toByteArray();

		return byteArray;
	}

	public static byte[] getStringAsByteArray(String img)
			throws UnsupportedEncodingException {
		// Uses the platform default charset, as getByteArrayAsString does, so the two round-trip
		// on the same device.
		return img.getBytes();
	}

	public static String getByteArrayAsString(byte[] image) {
		return new String(image);
	}

	/**
	 * Metodo che dato uno stream ritorna un oggetto di tipo String
	 * 
	 * @param is
	 * @return
	 * @throws IOException
	 */
	public static String convertStreamToString(InputStream is)
			throws IOException {
		if (is != null) {
			StringBuilder sb = new StringBuilder();
			String line;
			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				// readLine strips each line terminator and the loop appends "\n", so "a\r\nb"
				// becomes "a\nb\n"; the finally closes the caller's stream even on error.
				while ((line = reader.readLine()) != null) {
					sb.append(line).append("\n");
				}
			} finally {
				is.close();
			}
			return sb.toString();
		} else {
			return "";
		}
	}

	public static File downloadFile(String url, Context context) {

		File pictureFile = null;
		InputStream is = null;
		FileOutputStream fos = null;

		try {
			URL aurl = new URL(url);

			URLConnection ucon = aurl.openConnection();

			// The name is the text after the last slash, e.g. a path ending "/img/logo.png" gives
			// "logo.png"; the file goes to app-private storage and replaces any file of that name.
			String filename = url.substring(url.lastIndexOf("/") + 1,
					url.length());

			long startTime = System.currentTimeMillis();
			Log.w("Donload File", "Download START");
			Log.w("Donload File", "download url:" + url);
			Log.w("Donload File", "downloaded file name:" + filename);
			/*
			 * Define InputStreams to read from the URLConnection.
			 */
			is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is, 32768);

			int current = 0;

			fos = context.openFileOutput(filename,
					Context.MODE_PRIVATE);

			/*
			 * Read bytes to the Buffer until there is nothing more to read(-1).
			 */
			byte[] baf = new byte[32768];
			// Copies in 32 KB chunks until read returns -1 at end of stream.
			while ((current = bis.read(baf, 0, baf.length)) != -1) {
				fos.write(baf, 0, current);
			}

			fos.close();

			Log.w("Donload File",
					"download ready in"
							+ ((System.currentTimeMillis() - startTime) / 1000)
							+ " sec");

			// Set only after the whole copy succeeds, so any IOException leaves the method
			// returning null.
			pictureFile = new File(context.getApplicationInfo().dataDir
					+ "/files/" + filename);
			Log.w("Donload File", "FILE SAVED IN "
					+ context.getApplicationInfo().dataDir + "/files/");

		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
		return pictureFile;

	}

	public static Bitmap resizeImage(Bitmap image2resize, int newWidth,
			int newHeight) {

		Bitmap bitmapResized = null;

		if (image2resize == null || newWidth == 0 || newHeight == 0)
			return bitmapResized;
		// Each scale is target over source, e.g. 200x100 to 100x100 gives 0.5 across and 1.0 down;
		// filtering is on for smoother output.
		float scaleWidth = ((float) newWidth) / image2resize.getWidth();
		float scaleHeight = ((float) newHeight) / image2resize.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// create a new bitmap
		bitmapResized = Bitmap.createBitmap(image2resize, 0, 0,
				image2resize.getWidth(), image2resize.getHeight(), matrix, true);

		return bitmapResized;
	}
	
	/**
	 * Metodo che torna il tread con un particolare nome
	 * 
	 * @param threadName
	 * @return
	 */
	public static Thread getThreadByName(String threadName) 
	{
	   // Climbs to the root group so that a recursive enumerate covers the threads of every group.
	   ThreadGroup threadGroup = Thread.currentThread().getThreadGroup();
	   ThreadGroup groupUp = null; 
	   
	   while ((groupUp = threadGroup.getParent()) != null)
	       threadGroup = groupUp;
	   
	   Thread[] threads = new Thread[threadGroup.activeCount()];
	   // A completely filled array may mean threads were left out, so it retries at double the
	   // size until a slot is spare.
	   while (threadGroup.enumerate(threads, true) == threads.length)
	       threads = new Thread[threads.length * 2];
	   // the array is larger than the thread count, so trailing slots are empty
	   for (Thread t : threads)
	   {
	      // Matching ignores case, and the first match found is returned.
	      if (t != null && t.getName().compareToIgnoreCase(threadName) == 0) 
	         return t; 
	   }
	   return null; 
	}
}
