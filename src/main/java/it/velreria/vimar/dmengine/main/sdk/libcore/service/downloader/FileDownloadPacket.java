/*
 * Queue entry that names a resource by where. Its type is File unless a subclass changes it. It
 * also holds the listener that the downloader calls with the result location and an error flag.
 */
package it.velreria.vimar.dmengine.main.sdk.libcore.service.downloader;

public class FileDownloadPacket {
	public String where;
	public enum DownloadType {Image, File};
	public DownloadType downloadType = DownloadType.File;
	public OnDownloadCompleteListener onDownloadCompleteListener;
	
	public FileDownloadPacket(String w, OnDownloadCompleteListener ondcl)
	{
		this.where = w;
		onDownloadCompleteListener = ondcl;
	}
	
	public interface OnDownloadCompleteListener{
		public void downloadCompleteEvent(String where, DownloadType downloadType, boolean isError );

	}
}
