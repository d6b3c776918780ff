package it.velreria.vimar.settings;

import static it.velreria.vimar.settings.PageViews.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dmstub.DmServerStub;
import it.velreria.vimar.Host;
import it.velreria.vimar.MainModule.MainApplication;
import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.MainModule.activities.MainActivity;
import it.velreria.vimar.lib.beans.StatusFlagDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.lib.model.VimarCommonUtils;
import it.velreria.vimar.settings.activities.VimarSettingsActivity;
import it.velreria.vimar.settings.beans.CurrentState;
import it.velreria.vimar.settings.layouts.MarketServicesLayout;
import it.velreria.vimar.settings.layouts.UpdateOSLayout;

/** Settings › Updates run by the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePagesTest {

	private VimarSettingsActivity activity;
	private ContentDataWrapper wrapper;

	@Before
	public void reset() {
		resetState();
		wrapper = new ContentDataWrapper(RuntimeEnvironment.getApplication());
	}

	private View view(int id) {
		return CurrentState.currentLayout.findViewById(id);
	}

	private void sdCard(int value) {
		StatusFlagDTO sd = wrapper.getStatusFlag("SDCARD");
		sd.setValue(value);
		wrapper.setStatusFlag(sd);
	}

	@Test
	public void firmwareNeedsAnSdCardAndAFirmwareFile() {
		activity = Pages.start("installer", "inst");
		assertTrue(Pages.open(activity, "Updates", "Firmware update") instanceof UpdateOSLayout);
		// no serial.txt on the card: no way out to Android
		assertEquals(View.GONE, view(R.id.buttonQuitToAndroid).getVisibility());
		assertFalse(view(R.id.buttonConfirm).isEnabled());
		sdCard(0);
		click(view(R.id.buttonBrowse));
		assertEquals(activity.getString(R.string.msg_sd_check), ShadowToast.getTextOfLatestToast());
		// with a card the browser opens on it; the card itself is no firmware file
		sdCard(1);
		click(view(R.id.buttonBrowse));
		Dialog browser = ShadowDialog.getLatestDialog();
		assertEquals(VimarCommonUtils.getExteranlSDPath(), ((TextView) browser.findViewById(R.id.dialogopenfile_tv_path)).getText().toString());
		click(browser.findViewById(R.id.dialogopenfile_btn_ok));
		assertEquals(activity.getString(R.string.msg_select_vimar_firmware), ShadowToast.getTextOfLatestToast());
		assertTrue(browser.isShowing());
		assertFalse(view(R.id.buttonConfirm).isEnabled());
	}
	/**
	 * The main screen brought online with the DM server stand-in: the panel is activated on the
	 * first instance offered and the markets arrive.
	 */
	private MainActivity mainScreenOnline() throws Exception {
		DmServerStub.start();
		Host.offerBoundServices(RuntimeEnvironment.getApplication());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Pages.idle();
		((DialogFragment) main.getFragmentManager().findFragmentByTag("8")).dismiss();
		main.startUp(); // what the first-install wizard ends with
		DialogFragment instances = null;
		for (int i = 0; i < 500 && instances == null; i++)
			instances = (DialogFragment) pause(main.getFragmentManager().findFragmentByTag("102"));
		((ListView) instances.getDialog().findViewById(R.id.instanceListView)).performItemClick(null, 0, 0);
		click(instances.getDialog().findViewById(R.id.btnOk));
		for (int i = 0; i < 750 && MainApplication.marketsParser == null; i++)
			pause(null);
		assertNotNull(MainApplication.marketsParser);
		return main;
	}

	private static Object pause(Object o) throws InterruptedException {
		Pages.idle();
		Thread.sleep(20);
		return o;
	}

	private boolean active(String service) throws InterruptedException {
		for (int i = 0; i < 250 && !MainApplication.repository.getAvailableServicesStatusIds().contains(service); i++)
			pause(null);
		return MainApplication.repository.getAvailableServicesStatusIds().contains(service);
	}

	@Test
	public void marketServiceOnDemand() throws Exception {
		mainScreenOnline();
		activity = Pages.start("installer", "inst");
		assertFalse(MainApplication.repository.getAvailableServicesStatusIds().contains("weather"));
		Pages.open(activity, "Services market", "Information");
		assertTrue(CurrentState.currentLayout instanceof MarketServicesLayout);
		assertFalse(view(R.id.buttonConfirm).isEnabled());
		click(text(CurrentState.currentLayout, "Weather"));
		click(view(R.id.buttonConfirm));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.activate_service) + " Weather?", shadowOf(ask).getMessage().toString());
		click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(activity.getString(R.string.request_sent), ShadowToast.getTextOfLatestToast());
		assertTrue(active("weather"));

		// the page opened again shows it on; switching it off deactivates it
		Pages.open(activity, "Updates", "Firmware update");
		Pages.open(activity, "Services market", "Information");
		ToggleButton weather = (ToggleButton) text(CurrentState.currentLayout, "Weather");
		assertTrue(weather.isChecked());
		click(weather);
		click(view(R.id.buttonConfirm));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		for (int i = 0; i < 250 && active("weather"); i++)
			pause(null);
		assertFalse(MainApplication.repository.getAvailableServicesStatusIds().contains("weather"));
	}

	@After
	public void leaveMainScreen() {
		MainApplication.marketsParser = null;
		DmServerStub.stop();
	}
}
