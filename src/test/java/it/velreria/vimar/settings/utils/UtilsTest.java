/*
 * Checks Utils helpers under Robolectric: listing drawable names by prefix, resolving names to
 * resource ids, and policyCheckByType. policyCheckByType decides whether a menu item is shown from
 * the logged-in user's permissions and from status or system flags. Each menu item is built by
 * item with a single parameter: its name is the policy type and its value is the tag checked.
 */
package it.velreria.vimar.settings.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses.InterfaceMenuItem;
import it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses.InterfaceModule;
import it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses.InterfaceParam;
import it.velreria.vimar.lib.beans.StatusFlagDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void iconPickersOfferOneImagePerIconAndStoredNamesResolve() {
		Context ctx = RuntimeEnvironment.getApplication();
		// "lci_" gives 7 names and "amb_" gives 57. Every lci name ends in _selezionabile and
		// resolves to a positive id.
		ArrayList<String> lci = Utils.getListDrawables("lci_");
		assertEquals(7, lci.size());
		assertEquals(57, Utils.getListDrawables("amb_").size());
		assertTrue(lci.contains("lci_lucescala_selezionabile"));
		for (String name : lci)
			assertTrue(name, name.endsWith("_selezionabile") && Utils.getImageId(ctx, name) > 0);
		assertEquals(R.drawable.icon_intercom, Utils.getImageId(ctx, "icon_intercom"));
		// An unknown name resolves to 0.
		assertEquals(0, Utils.getImageId(ctx, "amb_missing"));
	}

	@Test
	public void menuPoliciesFollowPermissionsAndPanelFlags() {
		ContentDataWrapper wrapper = new ContentDataWrapper(RuntimeEnvironment.getApplication());
		// An item with no module passes. An EDIT_USERS item fails until the administrator is
		// logged in.
		assertTrue(Utils.policyCheckByType(wrapper, new InterfaceMenuItem(), "ACCESS_POLICY"));
		assertFalse(Utils.policyCheckByType(wrapper, item("ACCESS_POLICY", "EDIT_USERS"), "ACCESS_POLICY"));
		wrapper.doLogIn(wrapper.checkLogin("administrator", "admin"));
		assertTrue(Utils.policyCheckByType(wrapper, item("ACCESS_POLICY", "EDIT_USERS"), "ACCESS_POLICY"));

		// MASTER 0: videoentryphone not installed; HIDE_RECOVERY 0: recovery shown
		assertFalse(Utils.policyCheckByType(wrapper, item("HIDE_POLICY", "videocitofono"), "HIDE_POLICY"));
		assertFalse(Utils.policyCheckByType(wrapper, item("HIDE_POLICY", "telecamere"), "HIDE_POLICY"));
		assertTrue(Utils.policyCheckByType(wrapper, item("HIDE_POLICY", "recovery"), "HIDE_POLICY"));
		set(wrapper, wrapper.getStatusFlag("HIDE_RECOVERY"), false);
		// With HIDE_RECOVERY at 1, the recovery item is hidden.
		assertFalse(Utils.policyCheckByType(wrapper, item("HIDE_POLICY", "recovery"), "HIDE_POLICY"));

		assertTrue(Utils.policyCheckByType(wrapper, item("HIDE_WHEN_OFFLINE_POLICY", "1"), "HIDE_WHEN_OFFLINE_POLICY"));
		set(wrapper, wrapper.getSystemFlag("OFFLINE"), true);
		// Setting the OFFLINE system flag hides an item tagged with HIDE_WHEN_OFFLINE_POLICY.
		assertFalse(Utils.policyCheckByType(wrapper, item("HIDE_WHEN_OFFLINE_POLICY", "1"), "HIDE_WHEN_OFFLINE_POLICY"));
	}

	private static void set(ContentDataWrapper wrapper, StatusFlagDTO flag, boolean system) {
		// Always sets 1. The flag goes back through setSystemFlag or setStatusFlag, matching the
		// getter it came from.
		flag.setValue(1);
		if (system)
			wrapper.setSystemFlag(flag);
		else
			wrapper.setStatusFlag(flag);
	}

	private static InterfaceMenuItem item(String name, String value) {
		InterfaceParam param = new InterfaceParam();
		param.setName(name);
		param.setInterTagValue(value);
		// The module is what carries the parameter into the menu item.
		InterfaceModule module = new InterfaceModule();
		module.addParam(param);
		InterfaceMenuItem item = new InterfaceMenuItem();
		item.setModule(module);
		return item;
	}
}
