package it.velreria.vimar.lib.model;

import android.text.format.DateFormat;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Log of the video entryphone events on the external SD card (twin of MainModule.utils.WriteBootLog).
 * Callers write while the VIDEO_ENTRYPHONE_LOG status flag is on, plus its start and stop lines.
 */
public class WriteVideoEntryphoneLog extends Thread{

	private volatile Thread myThread = this;
	private static WriteVideoEntryphoneLog INSTANCE;
	private static final String TAG = WriteVideoEntryphoneLog.class.getSimpleName();
	private static final String FILE_NAME = "/video_entryphone_log.txt";

	private String event;
	private String time;
	
	private BufferedWriter bufferedWriter; 
	public static ExecutorService executorService = Executors.newFixedThreadPool(1);

	/**
	 * @param event the message to write in the log file
	 * @param time the time appended to the event
	 */
	public WriteVideoEntryphoneLog(String event, String time) {

		INSTANCE = this;

		this.event = event;
		this.time = time;
	}

	public void stopMyThread() {

		Thread tmpThread = this.myThread;
		this.myThread = null;
		if (tmpThread !=null) {
			tmpThread.interrupt();
		}
	}

	public void run() {

		if (this.myThread != null) {
			try {

				// video_entryphone_log.txt on the external SD card, like the boot and system logs
				File file = new File(VimarCommonUtils.getExteranlSDPath() + FILE_NAME);
				// delete the file above 10444800 bytes
				if (file.exists() && file.length() > 10444800L) {
					file.delete();
				}
				// no time given: current time
				if (time == null || time.equals("")) {
					Calendar calendar = Calendar.getInstance();
					time = DateFormat.format("dd MM yyyy - HH:mm:ss", calendar).toString();
				}
				Log.e(TAG, "WRITE IN SD: EVENT: "+event+" @ "+time +"\n");
				bufferedWriter = new BufferedWriter(new FileWriter(file, true));
				bufferedWriter.write("EVENT: "+event+" @ "+time+"\n");
				bufferedWriter.flush();
				bufferedWriter.close();

				if(this.isInterrupted()) {
					throw new InterruptedException("Stopped by ifInterruptedStop()");
				}  
			} catch (Exception e) {

				Log.e(TAG, "EXCEPTION");
				e.printStackTrace();
				if (bufferedWriter != null) {
					try {
						bufferedWriter.flush();
						bufferedWriter.close();
					} catch (Exception e2) {
						/** Nothing to do */
					}
				} 
			}
		}
	}

	/**
	 * Writes an event with the given time, or the current date and time if none.
	 */
	public synchronized static void writeLog(String event, String time) {
		INSTANCE = new WriteVideoEntryphoneLog(event, time);
		executorService.submit(INSTANCE);
	}

	/**
	 * Writes an event with the current date and time.
	 */
	public synchronized static void writeLog(String event) {
		writeLog(event, null);
	}
}
