package it.velreria.vimar.settings.utils;

import android.content.Context;

import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses.InterfaceMenuItem;
import it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses.InterfaceParam;
import it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses.InterfaceTitle;
import it.velreria.vimar.lib.beans.StatusFlagDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.lib.model.VimarConstants;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;

public class Utils {

	/** status flag raised after every videophone configuration change; the video-entryphone side reloads it */
	public static final String RELOAD_FLAG = "RELOAD_CONFIG";

	public static void setReloadFlag(ContentDataWrapper wrapper) {
		StatusFlagDTO flag = wrapper.getStatusFlag(RELOAD_FLAG);
		if (flag != null) {
			flag.setValue(1);
			wrapper.setStatusFlag(flag);
		}
	}

	//forzo il garbage collector
	public static void freeMemory() {
		try {
			System.gc();
			Runtime.getRuntime().gc();
		} catch (Exception e) { }
	}

	/** title in the current two-letter language, else the default title */
	public static String getTitleByLocale(InterfaceMenuItem item) {
		String value = item.getTitle();
		String lang = Locale.getDefault().getLanguage();
		try {
			if (item.getTitles() != null) {
				for (InterfaceTitle title : item.getTitles()) {
					if (lang.equals(title.getLang()) && title.getInterTagValue() != null && !title.getInterTagValue().equals(""))
						value = title.getInterTagValue();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Whether a menu item is shown, by the module param named type (no param: shown).
	 * ACCESS_POLICY names a permission the current user needs (FREE_ACCESS: anyone);
	 * HIDE_POLICY hides domotics without a WSV, cameras when none is configured, the
	 * videoentryphone on a panel not installed (MASTER 0) and recovery while HIDE_RECOVERY is 1;
	 * HIDE_WHEN_OFFLINE_POLICY "1" hides the item in offline mode.
	 */
	public static boolean policyCheckByType(ContentDataWrapper wrapper, InterfaceMenuItem item, String type) {
		InterfaceParam param = item.getModule() == null ? null : item.getModule().getParamByName(type);
		if (param == null || param.getInterTagValue() == null)
			return true;
		String value = param.getInterTagValue().trim();

		if (type.equals(VimarConstants.POLICY_ACCESS_TYPE)) {
			return value.equals("FREE_ACCESS") || wrapper.getPermissionOfUserAsString(wrapper.getCurrentUser(), 1, "|").indexOf(value) > -1;
		} else if (type.equals(VimarConstants.POLICY_HIDE_TYPE)) {
			if (value.equals(VimarConstants.POLICY_HIDE_DOMOTIC))
				return flagValue(wrapper.getStatusFlag("WSV")) != 0;
			if (value.equals(VimarConstants.POLICY_HIDE_CAMERA)) {
				ArrayList<?> cams = wrapper.getConfigurableItemByType("VIDEOCAM");
				return cams != null && !cams.isEmpty();
			}
			if (value.equals(VimarConstants.POLICY_HIDE_VIDEOENTRYPHONE))
				return flagValue(wrapper.getStatusFlag("MASTER")) != 0;
			if (value.equals(VimarConstants.POLICY_HIDE_RECOVERY))
				return flagValue(wrapper.getStatusFlag("HIDE_RECOVERY")) != 1;
		} else if (type.equals(VimarConstants.POLICY_HIDE_WHEN_OFFLINE_TYPE)) {
			if (value.equals("1"))
				return flagValue(wrapper.getSystemFlag("OFFLINE")) != 1;
		}
		return true;
	}

	private static int flagValue(StatusFlagDTO flag) {
		return flag == null ? 0 : flag.getValue();
	}

	/** drawable id of a stored icon name, 0 if there is none */
	public static int getImageId(Context context, String name) {
		try {
			return R.drawable.class.getField(name).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Icon names for a picker: the drawables starting with prefix, each icon once by its
	 * "_selezionabile" image (the name stored for an item; its other states share the stem).
	 */
	public static ArrayList<String> getListDrawables(String prefix) {
		ArrayList<String> list = new ArrayList<String>();
		for (Field field : R.drawable.class.getFields()) {
			if (field.getName().startsWith(prefix) && field.getName().endsWith("_selezionabile"))
				list.add(field.getName());
		}
		Collections.sort(list);
		return list;
	}

	public static Locale getLocaleByLang(String lang) {
		return new Locale(lang);
	}

	/** first IPv4 address of the device that is not loopback, "" if none */
	public static String getDeviceIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				for (Enumeration<InetAddress> addrs = en.nextElement().getInetAddresses(); addrs.hasMoreElements();) {
					InetAddress addr = addrs.nextElement();
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address)
						return addr.getHostAddress();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static void removeRingtoneFile(String fileName, Context context) {
		new File(VimarConstants.INTERNAL_RINGTONE_PATH, fileName).delete();
	}
}
