/*
 * Runs an update check through Update, stores the returned interface and themes in the repository,
 * waits for the image downloads Update started, and replies to the caller's Messenger with a 2002
 * message. Without network it replies "noConnection" at once. stopMyThread clears myThread and
 * interrupts the thread. run does nothing if myThread is already null, and checks the interrupt
 * flag before creating Update and again before replying, so an interrupted run ends without a
 * final message. The stored interface and themes are replaced only when at least one returned
 * theme is non-null.
 */
package it.velreria.vimar.dmengine.main.sdk.libcore.service.tasks;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import it.velreria.vimar.dmengine.main.sdk.libcore.service.DmServiceCommons;
import it.velreria.vimar.dmengine.main.sdk.libcore.service.logics.Update;
import it.velreria.vimar.lib.model.VimarCommonUtils;

import java.util.ArrayList;

/**
 * Thread that implements checkupdate tasks
 * 
 */
public class CheckUpdateThread extends Thread {
	private static final String TAG = CheckUpdateThread.class.getSimpleName();
	private Context context;
	private Bundle extras;
	private String resultsToDisplay;
	private boolean forceUpdate;
	public static final String NAME = "CheckUpdateThread";
	/**
	 * Points to this thread until stopMyThread clears it; volatile so a call from another thread
	 * is seen by run.
	 */
	private volatile Thread myThread;

	public CheckUpdateThread(Context context, Bundle extras, String resultsToDisplay, boolean forceUpdate) {
		this.setName(NAME);
		this.context = context;
		this.forceUpdate = forceUpdate;
		this.extras = extras;
		this.resultsToDisplay = resultsToDisplay;

		myThread = this;
	}

	// Used to interrupt/kill thread
	public void stopMyThread() {
		// The local copy lets the field be cleared first while still interrupting the same thread
		// object.
		Thread tmpThread = myThread;
		myThread = null;

		if (tmpThread != null)
			tmpThread.interrupt();
	}

	public synchronized void run() {

		// Because of stopMyThread()
		if (myThread != null) {
			try {

				// Check Connection Availability
				if (VimarCommonUtils.fastNetworkCheck(context) == false) {
					Message msg = Message.obtain(null, 2002);
					Bundle data = new Bundle();

					data.putString("msg_uuid", extras.getString("uuid"));
					// A null resultsToDisplay is sent as "0".
					data.putString("msg_show_result", resultsToDisplay == null ? "0" : resultsToDisplay);
					data.putString("msg_result", "noConnection");
					data.putString("msg_message", "noConnection");
					data.putString("msg_new_menu", null);
					data.putSerializable("msg_new_theme", null);
					data.putSerializable("msg_new_dm", null);
					msg.setData(data);

					try {
						((Messenger) extras.getParcelable("messenger")).send(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {

					/*
					 * Before start thread's real task I check if my thread was
					 * interrupted
					 */
					if (this.isInterrupted())
						throw new InterruptedException("Thread interrupted!!!");

					Update update = new Update(forceUpdate);

					int errors = 0;

					// A null interface skips all saving, but the run still waits for downloads and
					// sends the final reply.
					if (update.updatedInterface != null) {

						boolean isThemeListOk = true;

						for (String tempid : update.updatedThemes.keySet()) {

							Log.i(TAG, "THEME ID = " + tempid);
							if (update.updatedThemes.get(tempid) == null) {
								Log.i(TAG, "IS NULL, DELETE");
								errors++;
							} else {
								Log.i(TAG, "THEME ID = " + tempid + " IS OK");
							}
						}

						// Example: with 3 returned themes of which 1 is null, errors is 1 and 1 <
						// 3, so 2 themes are valid; with all 3 null, or an empty map, the check
						// fails and neither the interface nor the themes are saved.
						if ((errors) < update.updatedThemes.keySet().size()) {
							Log.i(TAG, "THEME UPDATE VALID LIST IS " + (update.updatedThemes.keySet().size() - errors));

							isThemeListOk = true;
						} else {
							Log.w(TAG, "THEME UPDATE LIST IS NOT VALID");
							isThemeListOk = false;
						}

						/*
						 * Save interface
						 */
						if (isThemeListOk) {
							Log.i(TAG, "SAVE ENGINE INTERFACE");
							// The interface is saved before the old themes are removed, and it is
							// not rolled back if a later theme insert fails.
							DmServiceCommons.serviceRepositoryManager.insertUpdateInterface(update.updatedInterface.getInterfaceNumber(),
									update.updatedInterface.getXml());
							/*
							 * First of all delete old theme files
							 */
							ArrayList<String[]> themesIds = DmServiceCommons.serviceRepositoryManager.getThemeIds();

							// Each entry is a pair; rows with a null in either slot are left in
							// place.
							if ((themesIds != null) && (!themesIds.isEmpty())) {
								for (String[] themeId : themesIds) {
									if (themeId[0] != null && themeId[1] != null) {
										DmServiceCommons.serviceRepositoryManager.deleteTheme(themeId[0], themeId[1]);
									}
								}
							}
							long result = 0;

							/*
							 * And then save new themes
							 */
							for (String temp : update.updatedThemes.keySet()) {
								Log.w(TAG, "TRY TO SAVE THEME " + temp);
								if (update.updatedThemes.get(temp) != null) {
									try {

										// The map key is split on "_": the part before it goes in
										// the first argument and the part after it in the third,
										// so key "a_b" stores under "a" and "b". A key without "_"
										// throws, is caught, and only that theme is skipped.
										result = DmServiceCommons.serviceRepositoryManager.insertUpdateTheme(temp.split("_")[0], update.updatedThemes
												.get(temp).getXml(), temp.split("_")[1]);
										Log.i(TAG, result + " THEME SAVED  " + temp);
									} catch (Exception iae) {
										iae.printStackTrace();
									}
								}

							}

							try {
								Log.i("CALL IMAGES UPDATE", "CALL IMAGES UPDATE");
								// A download failure is only logged; the wait loop below still
								// relies on neededDownloadCounter.
								update.downloadImages();
							} catch (Exception e) {
								e.printStackTrace();
								Log.w(TAG, "DOWNLOAD IMAGES ERROR: " + e.getMessage());
							}

						}

					}

					/*
					 * I'm waiting for all images have been downloaded before
					 * I'll send message to DMEngine
					 */
					try {
						// Each acquire on collectorFifo counts one finished download. An interrupt
						// during acquire is caught, the interrupt status is restored, and the
						// loop ends without counting a download.
						while ((!this.isInterrupted()) && (update.neededDownloadCounter > 0)) {
							try {
								update.collectorFifo.acquire();
							} catch (InterruptedException iie) {
								iie.printStackTrace();
								this.interrupt();
								break;
							}
							// Runs only after a successful acquire, so the counter reaches zero
							// only once every needed download has released the semaphore.
							update.neededDownloadCounter--;
						}
					} catch (Exception e) {
						Log.w(TAG, "UPDATE IMAGE WAIT LOOP ERROR : " + e.getMessage());
					}

					/*
					 * Before send message back to main thread I check if my
					 * thread was terminated
					 */
					if (this.isInterrupted())
						throw new InterruptedException("Thread interrupted!!!");

					// Reached only when the thread was not interrupted during the wait.
					Message msg = Message.obtain(null, 2002);
					Bundle data = new Bundle();

					try {

						data.putString("msg_uuid", extras.getString("uuid"));
						data.putString("msg_show_result", resultsToDisplay == null ? "0" : resultsToDisplay);
						data.putString("msg_result", update.bundleMsgResult);
						data.putString("msg_new_menu", update.bundleMsgNewMenu);
						// String concatenation turns a null theme value or message into the text
						// "null" rather than a missing entry.
						data.putSerializable("msg_new_theme", "" + update.bundleMsgNewThemes);

						Log.w("UPDATE THREAD MESSAGE", "UPDATE THREAD MESSAGE = " + update.bundleMsgMessage);
						data.putString("msg_message", "" + update.bundleMsgMessage);
						data.putSerializable("msg_new_dm", update.bundleMsgNewDm);
						msg.setData(data);

						((Messenger) extras.get("messenger")).send(msg);

					} catch (Exception e) {
						// Any failure while building or sending the reply is logged here, so the
						// caller receives nothing.
						Log.w(TAG, "ERRORE INVIO MESSAGE CHECKUPDATE :: " + e.getMessage());
						e.printStackTrace();
					}
				}
			} catch (InterruptedException ie) {
				// The interrupt checks above end up here, ending the run without a reply.
				ie.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable t) {
				Log.e(TAG, "Throwable");
				Log.e(TAG, "" + t.getMessage());
			} 
		}
	}

}
