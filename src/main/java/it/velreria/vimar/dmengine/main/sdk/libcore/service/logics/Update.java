/*
 * Runs one update check synchronously in the constructor and leaves every outcome in public fields
 * for the caller. First it asks the server about the locally stored interface number. If there is
 * an update, or force is true, it downloads and parses the new menu. It then walks each theme of
 * that menu at each resolution, either revalidating a stored copy or fetching it fresh. A newer
 * application package is queued at the end of the check. Images are queued later by downloadImages
 * or doImageDownload on the shared download queue. Each finished download posts one packet to
 * collectorFifo, so a caller can wait for neededDownloadCounter packets.
 */
package it.velreria.vimar.dmengine.main.sdk.libcore.service.logics;

import android.graphics.Bitmap;
import android.util.Log;

import it.velreria.vimar.dmengine.main.sdk.libcore.platform.ServerConnectionInterface;
import it.velreria.vimar.dmengine.main.sdk.libcore.service.DmData;
import it.velreria.vimar.dmengine.main.sdk.libcore.service.DmService;
import it.velreria.vimar.dmengine.main.sdk.libcore.service.DmServiceCommons;
import it.velreria.vimar.dmengine.main.sdk.libcore.service.downloader.DownloadFifo;
import it.velreria.vimar.dmengine.main.sdk.libcore.service.downloader.FileDownloadPacket;
import it.velreria.vimar.dmengine.main.sdk.libcore.service.downloader.ImageDownloadPacket;
import it.velreria.vimar.dmengine.main.sdk.libcore.utils.CoreUtils;
import it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses.InterfaceImg;
import it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses.InterfaceTheme;
import it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses.ThemeButton;
import it.velreria.vimar.dmengine.main.sdk.libgui.parsers.InterfaceParser;
import it.velreria.vimar.dmengine.main.sdk.libgui.parsers.ThemeParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Controlla e scarica gli aggiornamenti di interfaccia, temi e applicazione.
 * I risultati vengono memorizzati all'interno delle variabili pubbliche della classe.
 */
public class Update {

    private static final String TAG = Update.class.getSimpleName();

    //MESSAGE BUNDLE
    public String bundleMsgResult = null;
    /**
     * Detail text paired with bundleMsgResult. It holds the same word on update or noUpdate, the
     * server's dm-returnMessage on error, or the exception message on a connection failure.
     */
    public String bundleMsgMessage = null;
    /**
     * Interface number of the newly parsed menu. It stays null unless doInterfaceUpdate parsed the
     * menu successfully.
     */
    public String bundleMsgNewMenu = null;
    /**
     * Keyed by theme id + "_" + resolution and holds the theme number. A key mapped to null marks
     * a theme that failed to download or parse.
     */
    public HashMap<String, String> bundleMsgNewThemes = null;
    /**
     * Set only inside the package download callback, and only when that download reports no error.
     * It stays null until the callback runs.
     */
    public File bundleMsgNewDm = null;
    /**
     * Raw dm-changeZone value from the check reply. It is copied whether the reply said update,
     * noUpdate or error.
     */
    public String bundleMsgChangeZone = null;

    //MENU
    public InterfaceParser updatedInterface = null;
    //THEMES
    public HashMap<String, ThemeParser> updatedThemes = null;

    /**
     * Created on the first failure. Each image callback that reports an error appends its "where"
     * value. It stays null if no image download failed.
     */
    public ArrayList<String> errorImageIds = null;

    //IMAGE DOWNLOAD
    public int neededDownloadCounter = 0;

    //FIFO CONTAINING RESULT  FROM DOWNLOADS
    public DownloadFifo collectorFifo = new DownloadFifo();

    /**
     * dopo il controllo di update valorizza contente dati come menu e temi e lancia downloads
     * (nb: le immagini (IMG ed MTM) devono comunque essere scaricate )
     *
     * @param force se <code>true</code> lo script forza l'update (utile per l'update della dm)
     */
    public Update(boolean force) {

        // A null map after the try means the check failed on connection. In that case the whole
        // block below is skipped and only the noConnection result is left.
        HashMap<String, String> checkUpdateResults = null;
        try {
            // Sends the interface number currently stored locally; the reply's dm-result picks one
            // of the three branches below.
            checkUpdateResults = ServerConnectionInterface.checkUpdate(DmServiceCommons.serviceRepositoryManager.getInterfaceNumber());
        } catch (IOException e) {
            e.printStackTrace();
            bundleMsgResult = "noConnection";
            bundleMsgMessage = e.getMessage();
        }

        if (checkUpdateResults != null) {
            //interface update
            if ((checkUpdateResults.get("dm-result") != null && checkUpdateResults.get("dm-result").compareToIgnoreCase("update") == 0) || force) {        //UPDATE AVAILABLES

                // With force true this branch runs whatever dm-result says, including noUpdate,
                // error or a missing value.
                Log.i(TAG, "----------------------------------");
                Log.i(TAG, "UPDATE TROVATO");
                Log.i(TAG, "----------------------------------");

                // Set before doInterfaceUpdate. A connection failure inside it or inside the theme
                // loop overwrites both fields with noConnection. A parse failure leaves them as
                // "update".
                bundleMsgResult = "update";
                bundleMsgMessage = "update";

                doInterfaceUpdate();

            } else if (checkUpdateResults.get("dm-result") != null && checkUpdateResults.get("dm-result").compareToIgnoreCase("noUpdate") == 0) { //UPDATE NOT NECESSARY

                Log.i(TAG, "----------------------------------");
                Log.i(TAG, "NESSUN UPDATE DISPONIBILE");
                Log.i(TAG, "----------------------------------");

                bundleMsgResult = "noUpdate";
                bundleMsgMessage = "noUpdate";

            } else { //ERROR

                Log.i(TAG, "----------------------------------");
                Log.i(TAG, "CHECKUPDATE ERROR");
                Log.i(TAG, "----------------------------------");

                // Any dm-result other than update or noUpdate, including a missing key, lands
                // here, as long as force is false.
                bundleMsgResult = "error";
                bundleMsgMessage = checkUpdateResults.get("dm-returnMessage");
            }

            //dm update
            Integer currentVersion = CoreUtils.parseVersion(DmData.getDmData().getDmVersion());
            // The package download is queued only when neither parsed version is null and the
            // server's number is strictly greater. For example, current 5 and server 6 queues it,
            // while 6 and 6, or a missing dm-dmVersion, does not.
            Integer newVersion = CoreUtils.parseVersion(checkUpdateResults.get("dm-dmVersion"));
            Log.i(TAG, "LD: CURRENT DESKTOP MATE VERSION IS: " + currentVersion);
            Log.i(TAG, "LD: SERVER AVAILABLE DESKTOP MATE VERSION IS: " + newVersion);
            if ((currentVersion != null && newVersion != null) && newVersion > currentVersion) {
                // Queued on the shared service queue. Its callback posts to collectorFifo whether
                // or not the download failed, so this single counter increment is matched by one
                // collector packet.
                DmServiceCommons.downloadFifo.release(new FileDownloadPacket(checkUpdateResults.get("dm-dmUrl"), new FileDownloadPacket.OnDownloadCompleteListener() {
                    @Override
                    public void downloadCompleteEvent(String where, FileDownloadPacket.DownloadType downloadType, boolean error) {
                        // A failed download leaves bundleMsgNewDm null, so callers must check it
                        // rather than rely on the counter alone.
                        if (!error) bundleMsgNewDm = new File(where);
                        collectorFifo.release(new FileDownloadPacket(where, null));
                    }
                }));

                // Counted here, before downloadImages adds the image downloads to the same
                // counter.
                neededDownloadCounter++;
            }

            // Runs for every non-null check reply, whichever result branch was taken.
            bundleMsgChangeZone = checkUpdateResults.get("dm-changeZone");
        }
    }

    /**
     * Controlla se è disponibile un update dell'interfaccia. Se si lo scarica valorizzando la variabile
     * updatedInterface altrimenti lasciandola a null
     */
    private void doInterfaceUpdate() {

        Log.i(TAG, "----------------------------------");
        Log.i("DO INTERFACE UPDATE", "DO INTERFACE UPDATE");
        Log.i(TAG, "----------------------------------");

        HashMap<String, String> getMenuResults = null;
        try {
            // Fetches the full menu XML. On IOException the result fields become noConnection,
            // updatedInterface stays null, and no theme is checked.
            getMenuResults = ServerConnectionInterface.getMenu();
        } catch (IOException e) {
            e.printStackTrace();
            bundleMsgResult = "noConnection";
            bundleMsgMessage = e.getMessage();
        }

        if (getMenuResults != null) {

            String newInterfaceXml = getMenuResults.get("entity");

            try {
                // Any of the three parse exceptions resets updatedInterface to null. That ends the
                // update quietly, with bundleMsgResult still reading "update" and bundleMsgNewMenu
                // still null.
                updatedInterface = new InterfaceParser(newInterfaceXml);
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
                updatedInterface = null;
            } catch (SAXException e) {
                e.printStackTrace();
                updatedInterface = null;
            } catch (IOException e) {
                e.printStackTrace();
                updatedInterface = null;
            }

            if (updatedInterface != null) {
                // Themes are refreshed only after a successful menu parse, because doThemesUpdate
                // iterates updatedInterface.getThemes() without a null check.
                bundleMsgNewMenu = updatedInterface.getInterfaceNumber();
                doThemesUpdate();
            }
        }
    }

    /**
     * Se l'interfaccia è stata scaricata cerca di aggiornare i temi all'interno di questa
     */
    private void doThemesUpdate() {

        Log.d(TAG, "doThemesUpdate");

        // For each theme of the new menu, every resolution it is stored at locally is checked. A
        // theme with no stored resolution is tried at two values taken from the device, the
        // flipped resolution first and then the normal one.
        for (InterfaceTheme t : updatedInterface.getThemes()) {

            ArrayList<String> resolutions = DmServiceCommons.serviceRepositoryManager.getThemeResolutionsById(t.getId());
            // A null list from the repository is treated the same as an empty one, so the defaults
            // below apply.
            if (resolutions == null) resolutions = new ArrayList<String>();

            //add default resolution if needed
            if (resolutions.size() == 0) {
                // Example: with no stored resolutions the list becomes [flipped, normal], and the
                // theme is requested twice from scratch, once for each key.
                resolutions.add(CoreUtils.getResolutionFlipped(DmService.context));
                resolutions.add(CoreUtils.getResolution(DmService.context));
            }

            // The maps are created lazily inside the loop, so both stay null when the menu has no
            // themes. downloadImages guards against a null updatedThemes.
            if (updatedThemes == null) updatedThemes = new HashMap<String, ThemeParser>();
            if (bundleMsgNewThemes == null) bundleMsgNewThemes = new HashMap<String, String>();

            for (String current_resolution : resolutions) {

                Log.d(TAG, "Resolution: " + current_resolution);

                //load theme from database
                String oldThemeXml = DmServiceCommons.serviceRepositoryManager.getTheme(t.getId(), current_resolution);

                ThemeParser oldTheme = null;

                // A stored theme whose XML fails to parse leaves oldTheme null. It is then handled
                // like a missing theme and downloaded from scratch.
                if (oldThemeXml != null) {

                    Log.d(TAG, "Theme is already in DB");

                    try {
                        //parse locally downloaded theme
                        oldTheme = new ThemeParser(oldThemeXml);
                    } catch (ParserConfigurationException e) {
                        e.printStackTrace();
                    } catch (SAXException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (oldTheme != null) {

                    HashMap<String, String> getThemeResults = null;

                    try {
                        Log.d(TAG, "Download theme: " + current_resolution);
                        // Passes the stored theme number. The reply's dm-result then decides
                        // whether the new entity replaces the stored theme, the stored one is
                        // kept, or null is recorded.
                        getThemeResults = ServerConnectionInterface.downloadTheme(t.getId(), oldTheme.getThemeNumber(), current_resolution);
                    } catch (IOException e) {
                        // A connection failure here overwrites the overall result with
                        // noConnection and records null for this key. The loop still goes on with
                        // the remaining themes and resolutions.
                        Log.e(TAG, "" + e.getMessage());
                        bundleMsgResult = "noConnection";
                        bundleMsgMessage = e.getMessage();
                    }

                    if (getThemeResults != null) {

                        if (getThemeResults.get("dm-result") != null && getThemeResults.get("dm-result").compareToIgnoreCase("update") == 0) {

                            Log.i(TAG, "Theme update found ");

                            ThemeParser newTheme = null;
                            try {
                                newTheme = new ThemeParser(getThemeResults.get("entity"));
                            } catch (ParserConfigurationException e) {
                                e.printStackTrace();
                            } catch (SAXException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // An "update" reply whose entity fails to parse records null rather
                            // than falling back to the stored theme.
                            if (newTheme != null) {
                                //put downloaded theme in map
                                updatedThemes.put(t.getId() + "_" + current_resolution, newTheme);
                                bundleMsgNewThemes.put(t.getId() + "_" + current_resolution, newTheme.getThemeNumber());

                            } else {
                                //put null for the error
                                updatedThemes.put(t.getId() + "_" + current_resolution, null);
                                //put "null" in the error message
                                bundleMsgNewThemes.put(t.getId() + "_" + current_resolution, null);
                            }
                        } else if (getThemeResults.get("dm-result") != null && getThemeResults.get("dm-result").compareToIgnoreCase("noUpdate") == 0) {
                            //put old theme
                            Log.i(TAG, "Theme update not found");
                            // noUpdate still records the stored theme and its number, so
                            // downloadImages will queue its images as well.
                            updatedThemes.put(t.getId() + "_" + current_resolution, oldTheme);
                            bundleMsgNewThemes.put(t.getId() + "_" + current_resolution, oldTheme.getThemeNumber());

                        } else {
                            //put null for the error
                            Log.w(TAG, "Theme download error");
                            // Any other dm-result, or none at all, records null for this theme and
                            // resolution.
                            updatedThemes.put(t.getId() + "_" + current_resolution, null);
                            //put "null" in the error message
                            bundleMsgNewThemes.put(t.getId() + "_" + current_resolution, null);
                        }
                    } else {
                        //put null for the error
                        Log.w(TAG, "Error downloading theme");
                        // Reached when the download threw IOException. The result fields were
                        // already set to noConnection in the catch.
                        updatedThemes.put(t.getId() + "_" + current_resolution, null);
                        //put "null" in the error message
                        bundleMsgNewThemes.put(t.getId() + "_" + current_resolution, null);
                    }
                } else {
                    //oldTheme == null: download the theme from scratch

                    Log.d(TAG, "Downloading theme with resolution: " + current_resolution);

                    HashMap<String, String> getThemeResults = null;

                    try {
                        // No usable stored theme exists, so null is sent in place of a current
                        // theme number.
                        getThemeResults = ServerConnectionInterface.downloadTheme(t.getId(), null, current_resolution);
                    } catch (IOException e) {
                        Log.e(TAG, "" + e.getMessage());
                        bundleMsgResult = "noConnection";
                        bundleMsgMessage = e.getMessage();
                    }

                    if (getThemeResults != null) {

                        // Unlike the stored-theme path, a noUpdate reply here adds no key at all.
                        // The theme and resolution are then absent from both maps rather than
                        // mapped to null.
                        if (getThemeResults.get("dm-result") != null && getThemeResults.get("dm-result").compareToIgnoreCase("update") == 0) {

                            ThemeParser newTheme = null;
                            try {
                                newTheme = new ThemeParser(getThemeResults.get("entity"));

                                // Reached only when parsing succeeded, since a thrown exception
                                // skips straight to the catch blocks.
                                Log.i(TAG, "THEME ID: " + newTheme.getThemeId());
                                Log.i(TAG, "THEME RES: " + newTheme.getThemeResolution());

                            } catch (ParserConfigurationException e) {
                                Log.e(TAG, "" + e.getMessage());
                                newTheme = null;
                            } catch (SAXException e) {
                                Log.e(TAG, "" + e.getMessage());
                                newTheme = null;
                            } catch (IOException e) {
                                Log.e(TAG, "" + e.getMessage());
                                newTheme = null;
                            }

                            if (newTheme != null) {
                                Log.i(TAG, "THEME PARSED");
                                //put downloaded theme in map
                                updatedThemes.put(t.getId() + "_" + current_resolution, newTheme);
                                bundleMsgNewThemes.put(t.getId() + "_" + current_resolution, newTheme.getThemeNumber());
                            } else {
                                Log.e(TAG, "THEME NOT PARSED");
                                //put null for the error
                                updatedThemes.put(t.getId() + "_" + current_resolution, null);
                                //put "null" in the error message
                                bundleMsgNewThemes.put(t.getId() + "_" + current_resolution, null);
                            }
                        } else if (getThemeResults.get("dm-result") != null && getThemeResults.get("dm-result").compareToIgnoreCase("noUpdate") == 0) {
                            //nothing to store
                        } else {
                            //put null for the error
                            updatedThemes.put(t.getId() + "_" + current_resolution, null);
                            //put "null" in the error message
                            bundleMsgNewThemes.put(t.getId() + "_" + current_resolution, null);
                        }
                    } else {
                        //put null for the error
                        updatedThemes.put(t.getId() + "_" + current_resolution, null);
                        //put "null" in the error message
                        bundleMsgNewThemes.put(t.getId() + "_" + current_resolution, null);
                    }
                }
            }
        }
    }

    /**
     * Queues one menu image download with the image's size and a compression format from its
     * upper-cased extension, for example "png" gives PNG. An extension with no matching constant
     * throws IllegalArgumentException before anything is queued. This method does not change
     * neededDownloadCounter.
     */
    public void doImageDownload(InterfaceImg img) {
        DmServiceCommons.downloadFifo.release(new ImageDownloadPacket(img.getId(), img.getWidth(), img.getHeight(), Bitmap.CompressFormat.valueOf(img.getExt().toUpperCase()), new FileDownloadPacket.OnDownloadCompleteListener() {
            @Override
            public void downloadCompleteEvent(String where, FileDownloadPacket.DownloadType downloadType, boolean error) {
                // The collector packet carries only the "where" value. It is posted whether or not
                // the download failed, and failures are also recorded in errorImageIds.
                collectorFifo.release(new ImageDownloadPacket(where, null, null, null, null));
                if (error) {
                    if (errorImageIds == null) errorImageIds = new ArrayList<String>();
                    errorImageIds.add(where);
                }
            }
        }));
    }


    /**
     * Prepara tutti i download necessari per aggiornare i temi
     */
    public void downloadImages() {

        //immagini del menu
        for (InterfaceImg img : updatedInterface.getImgs()) {

            // Requires updatedInterface to be non-null, meaning the constructor took the update
            // path and parsed the menu. Otherwise the loop's getImgs call throws
            // NullPointerException.
            DmServiceCommons.downloadFifo.release(new ImageDownloadPacket(img.getId(), img.getWidth(), img.getHeight(), Bitmap.CompressFormat.valueOf(img.getExt().toUpperCase()), new FileDownloadPacket.OnDownloadCompleteListener() {
                @Override
                public void downloadCompleteEvent(String where, FileDownloadPacket.DownloadType downloadType, boolean error) {
                    collectorFifo.release(new ImageDownloadPacket(where, null, null, null, null));
                    if (error) {
                        if (errorImageIds == null) errorImageIds = new ArrayList<String>();
                        errorImageIds.add(where);
                    }
                }
            }));

            // One increment per queued packet. The total adds one per menu image, plus one
            // background and two per button for each non-null theme. For example, 3 images and one
            // theme with 4 buttons add 3 + 1 + 8 = 12.
            neededDownloadCounter++;
        }

        //img, icone, mtm.
        if (updatedThemes != null) for (String s : updatedThemes.keySet()) {

            // Keys whose value is null, from a failed download or parse, are skipped, so their
            // images are never queued.
            ThemeParser updatedTheme = updatedThemes.get(s);

            if (updatedTheme != null) {

                // The background is queued with null width, height and format, unlike menu images.
                DmServiceCommons.downloadFifo.release(new ImageDownloadPacket(updatedTheme.getScreenIdBackground(), null, null, null, new FileDownloadPacket.OnDownloadCompleteListener() {
                    @Override
                    public void downloadCompleteEvent(String where, FileDownloadPacket.DownloadType downloadType, boolean error) {
                        collectorFifo.release(new ImageDownloadPacket(where, null, null, null, null));
                        if (error) {
                            if (errorImageIds == null) errorImageIds = new ArrayList<String>();
                            errorImageIds.add(where);
                        }
                    }
                }));
                neededDownloadCounter++;

                // Each button queues two images, normal and over, both sized to the button's width
                // and height with a null format.
                for (ThemeButton b : updatedTheme.getButtons()) {

                    DmServiceCommons.downloadFifo.release(new ImageDownloadPacket(b.getIdImage(), b.getWidth(), b.getHeight(), null, new FileDownloadPacket.OnDownloadCompleteListener() {
                        @Override
                        public void downloadCompleteEvent(String where, FileDownloadPacket.DownloadType downloadType, boolean error) {
                            collectorFifo.release(new ImageDownloadPacket(where, null, null, null, null));
                            if (error) {
                                if (errorImageIds == null) errorImageIds = new ArrayList<String>();
                                errorImageIds.add(where);
                            }
                        }
                    }));
                    neededDownloadCounter++;

                    // Same callback as the normal image, so a failed over image is also recorded
                    // by its "where" value.
                    DmServiceCommons.downloadFifo.release(new ImageDownloadPacket(b.getIdImageOver(), b.getWidth(), b.getHeight(), null, new FileDownloadPacket.OnDownloadCompleteListener() {
                        @Override
                        public void downloadCompleteEvent(String where, FileDownloadPacket.DownloadType downloadType, boolean error) {
                            collectorFifo.release(new ImageDownloadPacket(where, null, null, null, null));
                            if (error) {
                                if (errorImageIds == null) errorImageIds = new ArrayList<String>();
                                errorImageIds.add(where);
                            }
                        }
                    }));
                    neededDownloadCounter++;
                }
            }
        }
    }
}
