/*
 * Worker thread that takes packets from the shared download queue and serves them one at a time.
 * Image packets are answered from the repository when a valid copy exists; otherwise the image is
 * fetched from the server. When there is no network, the result is null or the server replies with
 * an error, the error bitmap, scaled to the packet size, is stored in its place. File packets are
 * saved to a local file. Most outcomes end with a call to the packet's listener, whose flag tells
 * whether an error occurred. Interrupting the thread ends the loop.
 */
package it.velreria.vimar.dmengine.main.sdk.libcore.service.downloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import it.velreria.vimar.dmengine.main.sdk.libcore.platform.ServerConnectionInterface;
import it.velreria.vimar.dmengine.main.sdk.libcore.service.DmServiceCommons;
import it.velreria.vimar.dmengine.module.sdk.libcommons.utils.CommonUtils;
import it.velreria.vimar.lib.model.VimarCommonUtils;

import java.io.File;
import java.io.IOException;

public class Downloader extends Thread {
	
	private static final String TAG = Downloader.class.getSimpleName();
	
	public final static String NAME = "DownloaderThread";
	private Context context;
	protected Bitmap errorImage;
	/**
	 * Cleared by stopMyThread; run enters its loop only while this is non-null, so a stop made
	 * before start makes run return at once.
	 */
	private volatile Thread myThread;

	

	public Downloader(Context context, Bitmap ei) {
		this.setName(NAME);
		this.context = context;
		this.errorImage = ei;
		myThread = this;
	}


	/**
	 * Clears the handle before interrupting, so a second call finds null and does nothing.
	 */
	public void stopMyThread(){
		Thread tmpThread = myThread;
		myThread = null;
		if(tmpThread != null) {
			tmpThread.interrupt();
		}
	}

	@Override
	public void run() {
		if(myThread != null) {
			try {

				while( true ) {

					FileDownloadPacket lastFile;
					try {
						// Checked before each blocking acquire; an interrupt that arrives while
						// waiting raises InterruptedException instead, which also ends the loop.
						if (this.isInterrupted()) break;
						else {
							lastFile = DmServiceCommons.downloadFifo.acquire();
						}
					}
					catch( InterruptedException e )
					{
						Log.i(TAG, " " + e.getMessage());
						break;
					}

					try {
						ImageDownloadPacket lastImage;

						switch (lastFile.downloadType) {
						case Image:
							lastImage = (ImageDownloadPacket) lastFile;
							// A cached image counts only if it is present and still valid; the
							// listener then gets no error without any network use.
							if (DmServiceCommons.serviceRepositoryManager.getImage(lastImage.where) != null && DmServiceCommons.serviceRepositoryManager.isValid(lastImage.where)) {
								Log.i(TAG, "IMAGE "+lastImage.where + " EXISTS, SKIP DOWNLOAD");

								lastImage.onDownloadCompleteListener.downloadCompleteEvent(lastImage.where, lastImage.downloadType,false);

							}
							else {

								// The break below leaves the switch, not the loop, so the worker
								// goes on to the next packet.
								if(!VimarCommonUtils.fastNetworkCheck(context)){
									Log.e(TAG, "IMAGE No Connection for Downloading Image: "+lastImage.where);
									/*Resizing image*/
									try {
										// The size strings are parsed for every packet, and a
										// non-numeric size leaves errorImage as it was. The field
										// is overwritten, so with width "64" and height "48" it
										// becomes a 64x48 bitmap that the next failure scales
										// again.
										errorImage = Bitmap.createScaledBitmap(errorImage, Integer.parseInt(lastImage.width), Integer.parseInt(lastImage.height), true);
									} catch (final Exception inner) {
									}
									DmServiceCommons.serviceRepositoryManager.insertUpdateImage(lastImage.where, errorImage, true);
									lastImage.onDownloadCompleteListener.downloadCompleteEvent(lastImage.where, lastImage.downloadType, true);
									break;
								}
								Log.w(TAG, "LD: Now Downloading Image: "+lastImage.where);
								// b stays null when downloadImage throws IOException, which sends
								// the packet to the null branch below.
								Bundle b = null;
								try {
									b = ServerConnectionInterface.downloadImage(lastImage.where, lastImage.width, lastImage.height, "");

								} catch (IOException e) {
									Log.e(TAG, e.getMessage());
								}
								if(b!=null){
									// The dm-result value picks the branch; a value other than
									// error or ok stores nothing and calls no listener.
									String result = (String) b.get("dm-result");
									if(result.compareToIgnoreCase("error") == 0)
									{
										Log.e(TAG, "IMAGE DONLOAD ERROR: "+lastImage.where);
										/*Resizing image*/
										errorImage = Bitmap.createScaledBitmap(errorImage, Integer.parseInt(lastImage.width), Integer.parseInt(lastImage.height), true);

										DmServiceCommons.serviceRepositoryManager.insertUpdateImage(lastImage.where, errorImage, true);
										lastImage.onDownloadCompleteListener.downloadCompleteEvent(lastImage.where, lastImage.downloadType,true);

									}
									else
										if(result.compareToIgnoreCase("ok") == 0)
										{
											Log.i(TAG, "IMAGE DONLOADED: "+lastImage.where);
											// On success the bitmap is read from the entity key
											// and stored with the two-argument insertUpdateImage.
											Bitmap img = (Bitmap) b.get("entity");
											DmServiceCommons.serviceRepositoryManager.insertUpdateImage(lastImage.where, img);

											lastImage.onDownloadCompleteListener.downloadCompleteEvent(lastImage.where, lastImage.downloadType,false);
										}
								}
								else
								{
									Log.e(TAG, "IMAGE RETURNED IS NULL: "+lastImage.where);
									/*Resizing image*/
									errorImage = Bitmap.createScaledBitmap(errorImage, Integer.parseInt(lastImage.width), Integer.parseInt(lastImage.height), true);
									DmServiceCommons.serviceRepositoryManager.insertUpdateImage(lastImage.where, errorImage, true);
									lastImage.onDownloadCompleteListener.downloadCompleteEvent(lastImage.where, lastImage.downloadType, true);
								}
							}
							break;
						case File:
							// On success the listener gets the path of the local file; on failure
							// it gets the original where.
							if(VimarCommonUtils.fastNetworkCheck(context)){
								File file = CommonUtils.downloadFile(lastFile.where, context);
								if(file != null){
									lastFile.onDownloadCompleteListener.downloadCompleteEvent(file.getPath(), lastFile.downloadType, false);
								} else {
									lastFile.onDownloadCompleteListener.downloadCompleteEvent(lastFile.where, lastFile.downloadType, true);
								}
							} else {
								lastFile.onDownloadCompleteListener.downloadCompleteEvent(lastFile.where, lastFile.downloadType, true);
							}
							break;
						}
					} catch (final Exception e) {
						// Any exception while serving a packet ends up here, such as a failed
						// parse or a null dm-result. Image packets then get the error bitmap and
						// an error callback. File packets get only the callback, and continue
						// skips the rest, though the finally block still runs.
						Log.e(TAG, " " + e.getMessage());

						ImageDownloadPacket lastImage;
						switch (lastFile.downloadType) {
						case Image:
							lastImage = (ImageDownloadPacket) lastFile;
							Log.e(TAG, "IMAGE No Connection for Downloading Image: "+lastImage.where);
							break;
						case File:
							lastFile.onDownloadCompleteListener.downloadCompleteEvent(lastFile.where, lastFile.downloadType, true);
							continue;
						default:
							continue;
						}

						/*Resizing image*/
						try {
							errorImage = Bitmap.createScaledBitmap(errorImage, Integer.parseInt(lastImage.width), Integer.parseInt(lastImage.height), true);
						} catch (final Exception inner) {
						}

						DmServiceCommons.serviceRepositoryManager.insertUpdateImage(lastImage.where, errorImage, true);
						lastImage.onDownloadCompleteListener.downloadCompleteEvent(lastImage.where, lastImage.downloadType, true);


					} finally {
						// Runs after every packet, even after continue; an interrupt raised during
						// the work becomes an InterruptedException, and the outer catch then ends
						// the thread.
						if(this.isInterrupted()) throw new InterruptedException("Thread interrupted!!!");
						else {
							System.gc();
						}
						
					}
				}

			} catch (InterruptedException e) {
				// Any exception that gets past the per-packet handling ends run, and with it the
				// thread.
				e.printStackTrace();
			} catch(Exception e){
				e.printStackTrace();
			}catch(Throwable t){
				Log.e(TAG, "Throwable");
				Log.e(TAG, t.getMessage() + "");
			}
		}
	}

}
