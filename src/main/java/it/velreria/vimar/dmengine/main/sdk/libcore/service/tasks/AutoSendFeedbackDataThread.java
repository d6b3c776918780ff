/*
 * Builds a feedback-data XML document, posts it to the platform through ServerConnectionInterface,
 * and deletes the locally stored feedback data only when the reply's "dm-result" is "saved". If
 * the XML cannot be built, the thread only logs that there is nothing to send. If the send throws
 * an IOException, the result map stays null and nothing else happens. An "error" reply is logged
 * with its "dm-returnMessage" and keeps the stored data for a later run.
 */
package it.velreria.vimar.dmengine.main.sdk.libcore.service.tasks;

import android.util.Log;

import it.velreria.vimar.dmengine.main.sdk.libcore.parsers.SendFeedbackDataXmlCreator;
import it.velreria.vimar.dmengine.main.sdk.libcore.platform.ServerConnectionInterface;
import it.velreria.vimar.dmengine.main.sdk.libcore.service.DmServiceCommons;

import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

/**
 * Thread that sends the stored feedback data to the platform.
 */
public class AutoSendFeedbackDataThread extends Thread {
	private static final String TAG = AutoSendFeedbackDataThread.class.getSimpleName();
	public static final String NAME = "AutoSendFeedbackDataThread";

	public AutoSendFeedbackDataThread() {
		this.setName(NAME);

	}

	public void run() {
		Log.d(TAG, "LD: Now sending feedback data to platform");
		HashMap<String, String> sendFeedbackDataResults;
		String xml2send = null;

		try {
			// A ParserConfigurationException leaves xml2send null, which routes the run to the
			// "Nothing to send" branch.
			xml2send = SendFeedbackDataXmlCreator.createFeedbackDataXml();

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		if (xml2send != null) {
			sendFeedbackDataResults = null;

			try {
				sendFeedbackDataResults = ServerConnectionInterface.sendFeedbackData(xml2send);
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (sendFeedbackDataResults != null) {
				// The match ignores case, so "SAVED" also clears the data; any value other than
				// "saved" or "error", or a missing key, is ignored silently.
				if (sendFeedbackDataResults.get("dm-result") != null
						&& sendFeedbackDataResults.get("dm-result").compareToIgnoreCase("saved") == 0) {
					// Elimina tutti i dati nella history feedback data
					DmServiceCommons.serviceRepositoryManager.deleteAllFeedbackData();
					Log.d(TAG, "LD: Feedback data sent with success. Cleaning database...");
				} else if (sendFeedbackDataResults.get("dm-result") != null
						&& sendFeedbackDataResults.get("dm-result").compareToIgnoreCase("error") == 0) {
					Log.d(TAG, "LD: Feedback data sent unsuccesfull... will retry later... Error is: "
							+ sendFeedbackDataResults.get("dm-returnMessage"));
				}
			}

		} else {
			Log.d(TAG, "LD: Nothing to send");
		}
	}

}
