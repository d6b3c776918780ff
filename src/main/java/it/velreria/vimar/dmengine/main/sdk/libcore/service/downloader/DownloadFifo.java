/*
 * Blocking first-in first-out queue of download packets: acquire waits on the monitor until a
 * packet exists and removes the oldest, while release appends one and wakes a waiter.
 */
package it.velreria.vimar.dmengine.main.sdk.libcore.service.downloader;

import java.util.ArrayList;

public class DownloadFifo {
	
	public ArrayList<FileDownloadPacket> downloadPackets = new ArrayList<FileDownloadPacket>();

	public synchronized FileDownloadPacket acquire() throws InterruptedException{

		while (downloadPackets.size() == 0) {
			wait();
		}
		return downloadPackets.remove(0);
	}

	public synchronized void release( FileDownloadPacket p )
	{
		downloadPackets.add( p );
		notify();
	}
}
