package it.velreria.vimar.screensaver.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import it.velreria.vimar.screensaver.commons.ScreenSaverConstants;
import it.velreria.vimar.screensaver.views.ClockView;
import it.velreria.vimar.screensaver.views.GalleryView;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class GalleryController extends BaseController implements ClockView.ClockViewEvents{
	
	private String galleryFolder;
	private int imgCounter = 0;
	private List<String> gallery;
	/**
	 * Files above 5 MB force a sample size of at least 4, and files above 1 MB force at least 2.
	 */
	private static final long big_mb_size = 5242880; //soglia di 5 MB espressa in byte
	private static final long medium_mb_size = 1048576; //soglia di 1 MB espressa in byte
	
	
	public GalleryController (Context context, String galleryFolder) {
		super(context, 1);
		this.galleryFolder = galleryFolder;
		this.gallery = populateGallery();
	}
	
	//verifica se la galleria contiene immagini
	public boolean hasElements() {
		return gallery != null && gallery.size() > 0;
	}

	@Override
	public void updateView() {
		freeMemory();
		Bitmap bm = null;
		
		try {
			 // The counter advances before decoding, so a failing image is skipped next time. With
			 // an empty gallery the modulo throws ArithmeticException, which the outer catch
			 // swallows.
			 String currentPath = gallery.get(imgCounter++ % gallery.size());
			
			 //decodifico solo i bounds dell'immagine
		     BitmapFactory.Options o2 = new BitmapFactory.Options();

		     BitmapFactory.Options o = new BitmapFactory.Options();
		     // First pass reads only the dimensions into o.outWidth and o.outHeight, without
		     // allocating pixels.
		     o.inJustDecodeBounds = true;

		     BitmapFactory.decodeFile(currentPath, o);
		     

		     //inizializzo un oggetto per lo scaling
		     o2 = new BitmapFactory.Options();
		     o2.inPurgeable = true;
		     o2.inInputShareable = true;
		     o2.inTempStorage = new byte[32 * 1024];
		     o2.inSampleSize = 1;
		     
		     
		     // Example: on an 800-wide screen, a 3000-pixel-wide image (over 2800) is decoded at
		     // 1/4 size. The 2x case needs both sides over their limits.
		     if (o.outWidth > (ScreenSaverConstants.screenWidth*3.5) || o.outHeight > (ScreenSaverConstants.screenHeight*4)) {
		    	 //imposto un sampling alto per contrastare l'OutOfMemoryError sulle dimensioni dell'immagine
		    	 o2.inSampleSize = 4;
		     } else if (o.outWidth > (ScreenSaverConstants.screenWidth*1.5) && o.outHeight > (ScreenSaverConstants.screenHeight*2)) {
		    	 o2.inSampleSize = 2;
		     }
		     
		     //recupero la dimensione del file
		     try {
		    	 File file = new File(currentPath);
		    	 
		    	 //se la dimensione è elevata 
		    	 if (file.length() > big_mb_size && o2.inSampleSize < 4)
		    		 o2.inSampleSize = 4;
		    	 else if (file.length() > medium_mb_size && o2.inSampleSize < 2)
		    		 o2.inSampleSize = 2;
		     }catch (Exception e) {
		     }

		     //controllo il sampling dell'immagine
		     boolean success = false;
		     // On every OutOfMemoryError the sample size doubles (4, 8, 16...) and decoding is
		     // retried after a pause.
		     while (!success)
		     try {
		    	 //ricavo la bitmap dall'immagine con la dimensione ridotta
			     bm = BitmapFactory.decodeFile(currentPath, o2);
			     success = true;
		     } catch (OutOfMemoryError error2) {
		    	 //se lancia un errore, incremento di volta in volta il sampling
		    	 //purgo la memoria, prima di ulteriori operazioni
		    	 freeMemory();
		    	 try{ Thread.sleep(500);} catch(Exception e2) {};
		    	 o2.inSampleSize *= 2;
		     }
		     
		     
		     //controllo se bisogna scalare l'immagine ed effettuarne il centering
		     if (bm.getWidth() > ScreenSaverConstants.screenWidth || bm.getHeight() > ScreenSaverConstants.screenHeight) {
		    	 
		    	 int wIdx = 0;
		    	 int hIdx = 0;
		    	 
			     //recupero le dati caratteristici dell'immagine
			     float scaleFactor = 0;
		
			     float maxWidth = (float) ScreenSaverConstants.screenWidth;
			     float maxHeight = (float) ScreenSaverConstants.screenHeight;
			     float imgWidth = (float) bm.getWidth();
			     float imgHeight = (float) bm.getHeight();
		
			     // Fit inside the screen while keeping the aspect ratio. Example: 1600x900 on
			     // 800x480 gives min(0.5, 0.533) = 0.5, which yields 800x450.
			     scaleFactor = Math.min(maxWidth/imgWidth, maxHeight/imgHeight);
		
			     // When only one side overflows, that side's ratio is used.
			     if (imgWidth > maxWidth && imgHeight <= maxHeight)
			     	scaleFactor = maxWidth/imgWidth;
			     else if (imgWidth <= maxWidth && imgHeight > maxHeight)
			    	 scaleFactor = maxHeight/imgHeight;
		    	 
		    	 //se l'immagine viene scalata, ricavo un'altra bitmap con la giusta dimensione
		    	 if (scaleFactor > 0) {
		    		 Bitmap baseBM = null;
		    		 try {
		    			 wIdx = (int) (imgWidth * scaleFactor);
		    			 hIdx = (int) (imgHeight * scaleFactor);
		    			 
		    			 baseBM = Bitmap.createScaledBitmap(bm, wIdx, hIdx, true);
		    			 // If scaling runs out of memory, bm stays the unscaled bitmap and is
		    			 // still displayed.
		    			 bm = baseBM;
		    		 } catch (OutOfMemoryError error3) {
		    	    	 //purgo la memoria, prima di ulteriori operazioni
		    	    	 freeMemory();
		    		 }
		    	 }
		     }
		     
		     if (bm != null)
		    	 ((GalleryView) (this.getScreenView())).setNextImage(bm);
		} catch (OutOfMemoryError error) {
	    	 //purgo la memoria, prima di ulteriori operazioni
	    	 freeMemory();
	    	 if (bm != null)
	    		 bm.recycle();
		} catch (Exception e) {
		}finally {
			freeMemory();
		}
	
	}

	//forzo il garbage collector
	public void freeMemory() {
		try {
			System.gc();
			Runtime.getRuntime().gc();
		} catch (Exception e) { }			
	}
	
	/**
	 * Collects absolute paths of the accepted images, in the order listFiles returns them. Any
	 * exception, including a null listing, is logged and yields the paths gathered so far.
	 */
	private List<String> populateGallery() {
		List<String> result = new LinkedList<String>();
		
		try {
			//prepara il filtro sulle immagini
			ImageFilter imageFilter = new ImageFilter();
			
			//recupera le immagini nella nominata cartella
			if (galleryFolder != null) {
				File dir = new File(galleryFolder);
				if (dir != null && dir.exists() && dir.isDirectory()) {
					//recupera lo stream dei files
					for (File imgFile : dir.listFiles()) {
						if (imageFilter.accept(imgFile))
							//assegna il path alla galleria
							result.add(imgFile.getAbsolutePath());
					}
				}
			}
			

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		System.gc();
		return result;
	}
	
	//crea un filtro sulle immagini
    private class ImageFilter {

        private String PNG = "png";
        private String JPG = "jpg";
        private String JPEG = "jpeg";

        public boolean accept(File f) {
            boolean ret = false;

            if (f == null || f.isDirectory()) {
            	return false;
            }

            String ext = getExtension(f);

            if (ext != null && isSupported(ext)) 
            	ret = true;

            return ret;
        }

        /*
         *  the extension does not include the leading '.'
         */
        private String getExtension(File f) {
        	if (f != null) {
        		String filename = f.getName();
        		int dot = filename.lastIndexOf('.');
        		// dot > 0 skips names that start with a dot, and a trailing dot yields no
        		// extension. For example, "photo.JPG" gives "jpg".
        		if (dot > 0 && dot < (filename.length()-1)) 
        			return filename.substring(dot+1).toLowerCase();
        	}

        	return null;
        }

        private boolean isSupported(String ext) {
        	//accetta solo i jpg, jpeg o png
        	return ext.equalsIgnoreCase(PNG) || ext.equalsIgnoreCase(JPG) || ext.equalsIgnoreCase(JPEG);
        }
    }

}
