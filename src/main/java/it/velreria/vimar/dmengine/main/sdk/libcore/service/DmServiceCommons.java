package it.velreria.vimar.dmengine.main.sdk.libcore.service;

import it.velreria.vimar.dmengine.main.sdk.libcore.repository.ServiceRepositoryManager;
import it.velreria.vimar.dmengine.main.sdk.libcore.service.downloader.DownloadFifo;
import it.velreria.vimar.dmengine.main.sdk.libcore.service.downloader.Downloader;
import it.velreria.vimar.dmengine.main.sdk.libcore.service.tasks.CheckUpdateThread;

/**
 * Static holders shared across the engine. Each stays null until it is assigned, so
 * serviceRepositoryManager must be set before DmData stores or reads parameters.
 */
public class DmServiceCommons {
	
	/**
	 * gestisce le operazioni sul db del engine
	 */
	public static ServiceRepositoryManager serviceRepositoryManager = null;
	
	/**
	 * thread che scarica gli aggiornamenti
	 */
	public static Downloader downloader = null;
	
	/**
	 * coda degli aggiornamenti da scaricare
	 */
	public static DownloadFifo downloadFifo = null;
	
	/**
	 * thread che controlla gli aggiornamenti
	 */
	public static CheckUpdateThread updateThread = null;
}
