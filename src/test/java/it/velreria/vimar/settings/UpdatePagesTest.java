package it.velreria.vimar.settings;

import static it.velreria.vimar.settings.PageViews.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.lib.beans.StatusFlagDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.lib.model.VimarCommonUtils;
import it.velreria.vimar.settings.activities.VimarSettingsActivity;
import it.velreria.vimar.settings.beans.CurrentState;
import it.velreria.vimar.settings.layouts.UpdateOSLayout;

/** Settings › Updates run by the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePagesTest {

	private VimarSettingsActivity activity;
	private ContentDataWrapper wrapper;

	@Before
	public void openSettings() {
		resetState();
		activity = Pages.start("installer", "inst");
		wrapper = new ContentDataWrapper(activity);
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
}
