/*
 * Runs logcat in a background thread and appends its output to the system log file, between a
 * start event line and a stop event line. A new logger is started only when the SDCARD status flag
 * equals 1. A static INSTANCE holds the current logger: writeLog stops any previous one before
 * starting a new one, and stopWritingLog ends it. Stopping interrupts the thread and destroys the
 * logcat process, which ends the read loop in run.
 */
package it.velreria.vimar.MainModule.utils;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;

import it.velreria.vimar.lib.beans.StatusFlagDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.Calendar;

public class WriteSystemLog extends Thread {

	private volatile Thread myThread = this;
	private static WriteSystemLog INSTANCE;
	private static final String TAG = WriteSystemLog.class.getSimpleName();
	private static final String file_path = Constants.SYSTEM_LOG_FILE_PATH;
	/**
	 * Size in bytes beyond which the log file is deleted, checked before logging starts and after
	 * each written line.
	 */
	private static final int FILE_MAX_SIZE = 10444800;

	private Process process;
	private BufferedReader bufferedReader;
	private BufferedWriter bufferedWriter; 
	/**
	 * The arguments ask logcat for the long output format, filtered to warning level and above for
	 * every tag.
	 */
	private ProcessBuilder bash_command = new ProcessBuilder("logcat", "-v", "long", "*:W");
	private Context context;
	private String start_event = "START SYSTEM LOG";

	/**
	 * Costruttore
	 * @param context il contesto principale
	 * @param start_event l'evento da scrivere all'avvio del log
	 */
	public WriteSystemLog(Context context, String start_event) {

		// Every constructed instance replaces INSTANCE, so stopWritingLog always targets the one
		// created last.
		INSTANCE = this;
		this.context = context;
		
		if (start_event != null && !start_event.equals("")) {
			this.start_event = start_event; 
		} 
	}

	/**
	 * Clearing myThread first stops a not-yet-started run from doing any work. Destroying the
	 * process ends logcat's output, so a blocked readLine returns or fails instead of waiting
	 * forever.
	 */
	public void stopMyThread() {

		Thread tmpThread = this.myThread;
		this.myThread = null;
		if (tmpThread !=null) {
			tmpThread.interrupt();
		}
		Process tmpProcess = this.process;
		if (tmpProcess != null) {
			tmpProcess.destroy();
		}
	}

	public void run() {

		String line=null;
		StatusFlagDTO sdflag;

		// myThread is null only if stopMyThread ran before this thread started.
		if (this.myThread != null) {
			try {

				ContentDataWrapper dataWrapper = new ContentDataWrapper(this.context);           
				sdflag = dataWrapper.getStatusFlag("SDCARD");              
				if(sdflag.getValue()==1){

					// Path file di system_log.txt
					File file = new File(file_path);
					if (file.exists() && file.length() > FILE_MAX_SIZE) { 
						file.delete();
					}
					this.process = bash_command.start();
					Log.e(TAG, "bash_command: "+bash_command.command().toString());
					this.bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
					bufferedWriter = new BufferedWriter(new FileWriter(file_path, true));
					Calendar c = Calendar.getInstance();
					String scrittura = DateFormat.format("dd MM yyyy - HH:mm:ss", c).toString();
					Log.v(TAG, "WRITE IN SD: EVENT: "+this.start_event+" @ "+ scrittura +"\n\n");
					bufferedWriter.write("EVENT: "+this.start_event+" @ "+ scrittura +"\n\n");

					// Each logcat line goes to the file with its newline restored. The loop checks
					// for interruption after every line.
					do {
						line = bufferedReader.readLine();
						String breakline;
						
						// A null line means logcat's output has ended, for example after
						// stopMyThread destroyed the process. The stop event is written and
						// everything is closed before returning.
						if (line == null) {

							bufferedReader.close();
							scrittura = DateFormat.format("dd MM yyyy - HH:mm:ss", Calendar.getInstance()).toString();
							Log.e(TAG, "WRITE IN SD: EVENT: STOP SYSTEM LOG @ "+scrittura +"\n");
							breakline = "\n\nEVENT: STOP SYSTEM LOG @ "+scrittura+"\n";
							bufferedWriter.write(breakline);
							bufferedWriter.flush();
							bufferedWriter.close();
							this.process.destroy();

							if(this.isInterrupted()) {
								throw new InterruptedException("Stopped by ifInterruptedStop()");
							}  
							return;
						} else {
							breakline = line+"\n";
							bufferedWriter.write(breakline);
							// Uses the length already on disk, which grows as the buffered writer
							// flushes. Past the limit, the writer is closed, the file deleted and
							// a new append writer opened on the same path.
							if (file.length() > FILE_MAX_SIZE) {
								bufferedWriter.close();
								file.delete();
								bufferedWriter = new BufferedWriter(new FileWriter(file_path, true));
							}
						}

					} while(!this.isInterrupted());

					// Leaving the loop by interruption goes through the catch below, which
					// destroys logcat and writes the stop event.
					throw new InterruptedException("Stopped by ifInterruptedStop()");
				}          

			} catch (Exception e) {

				// Releases the process and reader, then tries to append a stop event so the file
				// shows where logging ended. Any failure here is ignored.
				Log.e(TAG, "EXCEPTION");
				e.printStackTrace();
				if (this.process != null) {
					this.process.destroy();
				}
				if (bufferedReader != null) {
					try {
						bufferedReader.close();
					} catch (Exception e2) {
						/** Nothing to do */
					}
				} 
				if (bufferedWriter != null) {
					try {
						Calendar c = Calendar.getInstance();
						String scrittura = DateFormat.format("dd MM yyyy - HH:mm:ss", c).toString();
						Log.v(TAG, "WRITE IN SD: EVENT: STOP SYSTEM LOG @ "+scrittura +"\n");
						String bl = "\n\nEVENT: STOP SYSTEM LOG @ "+scrittura+"\n";
						bufferedWriter.write(bl);
						bufferedWriter.flush();
						bufferedWriter.close();
					} catch (Exception e2) {
						/** Nothing to do */
					}
				} 
			} catch (Throwable e) {

				Log.e(TAG, "THROWABLE");
				e.printStackTrace();
				if (this.process != null) {
					this.process.destroy();
				}
				if (bufferedReader != null) {
					try {
						bufferedReader.close();
					} catch (Exception e2) {
						/** Nothing to do */
					}
				} 
				if (bufferedWriter != null) {
					try {
						Calendar c = Calendar.getInstance();
						String scrittura = DateFormat.format("dd MM yyyy - HH:mm:ss", c).toString();
						Log.v(TAG, "WRITE IN SD: EVENT: STOP SYSTEM LOG @ "+scrittura +"\n");
						String bl = "\n\nEVENT: STOP SYSTEM LOG @ "+scrittura+"\n";
						bufferedWriter.write(bl);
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
	 * Permette di far partire il log.
	 * 
	 * Scrive un evento con data e ora corrente.
	 * 
	 * @param context il contesto principale
	 * @param event l'evento che vogliamo scrivere nel file di log
	 */
	public static void writeLog(Context context, String event) {

		// Only one logcat capture is kept running; the old one is stopped before its replacement
		// starts.
		if (INSTANCE != null) {
			INSTANCE.stopMyThread();
		}
		INSTANCE = new WriteSystemLog(context, event);
		INSTANCE.start();
	}

	/**
	 * Permette di far partire il log.
	 * 
	 * Scrive un evento con data e ora corrente.
	 * 
	 * @param context il contesto principale
	 */
	public static void writeLog(Context context) {

		writeLog(context, null);
	}

	/**
	 * Fermare il logging.
	 * 
	 */
	public static void stopWritingLog() {

		if (INSTANCE != null) {
			INSTANCE.stopMyThread();
		}
	}
}
