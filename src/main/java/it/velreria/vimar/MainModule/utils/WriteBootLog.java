package it.velreria.vimar.MainModule.utils;

import android.text.format.DateFormat;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WriteBootLog extends Thread{

	private volatile Thread myThread = this;
	private static WriteBootLog INSTANCE;
	private static final String TAG = WriteBootLog.class.getSimpleName();
	private static final String FILE_PATH = Constants.BOOT_LOG_FILE_PATH;

	private String event;
	private String time;
	
	private BufferedWriter bufferedWriter; 
	public static ExecutorService executorService = Executors.newFixedThreadPool(1);

	/**
	 * Costruttore
	 * @param event il messaggio che vogliamo scrivere nel file di log
	 * @param time l'orario di cui tener traccia da accodare all'evento
	 */
	public WriteBootLog(String event, String time) {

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

				// Path file di boot_log.txt
				File file = new File(FILE_PATH);
				// cancello il file se supera 10444800 byte
				if (file.exists() && file.length() > 10444800L) {
					file.delete();
				}
				bufferedWriter = new BufferedWriter(new FileWriter(file, true));

				// se non passo nessun valore imposto l'ora corrente
				if (time == null || time.equals("")) {
					Calendar calendar = Calendar.getInstance();
					time = DateFormat.format("dd MM yyyy - HH:mm:ss", calendar).toString();
				}
				Log.e(TAG, "WRITE IN SD: EVENT: "+event+" @ "+time +"\n");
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
			} catch (Throwable e) {

				Log.e(TAG, "THROWABLE");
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
	 * Permette di far partire il log.
	 * 
	 * Scrive un evento con l'orario indicato, o con data e ora corrente se non indicato.
	 * 
	 * @param event l'evento che vogliamo scrivere nel file di log
	 * @param time l'orario da accodare all'evento
	 */
	public synchronized static void writeLog(String event, String time) {
		INSTANCE = new WriteBootLog(event, time);
		executorService.submit(INSTANCE);
	}

	/**
	 * Permette di far partire il log.
	 * 
	 * Scrive un evento con data e ora corrente.
	 * 
	 * @param event l'evento che vogliamo scrivere nel file di log
	 */
	public synchronized static void writeLog(String event) {
		writeLog(event, null);
	}
}
