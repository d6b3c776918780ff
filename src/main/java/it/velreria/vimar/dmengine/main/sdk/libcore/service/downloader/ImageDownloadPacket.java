/*
 * Image packet that adds the requested width and height, kept as strings for the downloader to
 * parse, plus a format and a language; its constructor sets the type to Image.
 */
package it.velreria.vimar.dmengine.main.sdk.libcore.service.downloader;

import android.graphics.Bitmap;

public class ImageDownloadPacket extends FileDownloadPacket {
	
	public String width;
	public String height;
	public Bitmap.CompressFormat ext;
	public String language;

	public ImageDownloadPacket( String w, String width, String height, Bitmap.CompressFormat ext, OnDownloadCompleteListener ondcl ) {
		super(w, ondcl);
		this.width=width;
		this.height=height;
		this.ext=ext;
		this.downloadType = DownloadType.Image;
	}
}
