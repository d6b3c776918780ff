package it.velreria.vimar.dmengine.main.sdk.libcore.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;


import dmstub.DmServerStub;
import it.velreria.vimar.MainModule.DMUtilities.DMUtils;
import it.velreria.vimar.dmengine.main.sdk.libcore.parsers.InstanceListParser;
import it.velreria.vimar.dmengine.main.sdk.libcore.parsers.ZoneListParser;
import it.velreria.vimar.dmengine.main.sdk.libcore.service.client.DMServiceBridgeCore;
import it.velreria.vimar.dmengine.main.sdk.libcore.service.client.OnMessageReceivedListenerCore;
import it.velreria.vimar.dmengine.main.sdk.libgui.parsers.InterfaceParser;
import it.velreria.vimar.dmengine.main.sdk.libgui.parsers.MarketsParser;
import it.velreria.vimar.dmengine.main.sdk.libgui.parsers.ThemeParser;
import it.velreria.vimar.dmengine.main.sdk.libgui.service.client.DMServiceBridge;
import it.velreria.vimar.dmengine.main.sdk.libgui.service.client.OnMessageReceivedListener;
import it.velreria.vimar.dmengine.module.sdk.libmodule.dataclasses.GetStatusService;
import it.velreria.vimar.dmengine.module.sdk.libmodule.parsers.RenewalPackagesParser;
import it.velreria.vimar.lib.R;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * DmService bound as Android hands its binder to the client bridges, talking to the DM server
 * stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class DmEngineTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Object[]> replies = new ArrayList<Object[]>();
	private ServiceController<DmService> service;
	private DMServiceBridge bridge;

	@Before
	public void setUp() throws Exception {
		DmServerStub.start();
		Intent bind = new Intent("it.velreria.vimar.action.BIND").setPackage(app.getPackageName());
		service = Robolectric.buildService(DmService.class, bind).create();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, DmService.class), service.get().onBind(bind));
		bridge = new DMServiceBridge(app, listener(OnMessageReceivedListener.class));
		bridge.doBind();
		await("onRegisterClientReceived");
		bridge.initializeEngine("panel-1", "", app.getString(R.string.URL_BASE), "home", "", "ip", null);
	}

	@After
	public void tearDown() {
		service.destroy();
	}

	/** Records every callback with a copy of its reply data. */
	private <T> T listener(Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			if (a != null && a[0] instanceof Message)
				synchronized (replies) {
					replies.add(new Object[] { m.getName(), new Bundle(((Message) a[0]).getData()) });
				}
			return null;
		}));
	}

	/** Runs the main looper until the named callback has been called, and returns its data. */
	private Bundle await(String callback) throws InterruptedException {
		for (int i = 0; i < 750; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			synchronized (replies) {
				for (Object[] r : replies)
					if (r[0].equals(callback)) {
						replies.remove(r);
						return (Bundle) r[1];
					}
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no " + callback);
	}

	private void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
			Thread.sleep(20);
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void registrationCheckThenUpdateFillsMenuThemeAndImages() throws Exception {
		bridge.checkRegistration(false, null);
		assertEquals("ok", await("onCheckRegistrationReceived").getString("msg_result"));

		bridge.checkUpdate(null, false);
		Bundle update = await("onCheckUpdateReceived");
		assertEquals("update", update.getString("msg_result"));
		assertEquals("3", update.getString("msg_new_menu"));

		InterfaceParser menu = bridge.getMenu();
		assertEquals(4, menu.getMenuItems("0").size());
		assertEquals(5, menu.getMenuItems("1").size());
		assertEquals("it.velreria.vimar.intercom.IntercomActivity",
				menu.getMenuItem("2").getModule().getParamByName("class_name").getInterTagValue());
		assertEquals("Options", menu.getMenuItem("4").getEmbedded().getName());
		ThemeParser theme = bridge.getTheme("home", bridge.getDmDataScreenResolution());
		assertEquals("bg-home", theme.getScreenIdBackground());
		assertEquals("btn-back-over", theme.getButtons().get(0).getIdImageOver());
		for (String image : new String[] { "icon-news-over", "bg-home", "btn-back-over" }) {
			byte[] data = bridge.getImageData(image);
			assertEquals(image, image.startsWith("btn") ? 64 : image.startsWith("bg") ? 800 : 96,
					BitmapFactory.decodeByteArray(data, 0, data.length).getWidth());
		}

		bridge.checkUpdate(null, false);
		assertEquals("noUpdate", await("onCheckUpdateReceived").getString("msg_result"));
	}

	@Test
	public void instanceListComesFromTheServer() throws Exception {
		bridge.getInstanceList();
		Bundle reply = await("onInstanceToChoose");
		assertEquals("ok", reply.getString("msg_result"));
		InstanceListParser instances = new InstanceListParser(reply.getString("msg_message"));
		assertEquals("Office", instances.getInstances().get(1).getName());
	}

	@Test
	public void statusThenMarkets() throws Exception {
		bridge.getStatus();
		ArrayList<GetStatusService> status = await("onGetStatusReceived").getParcelableArrayList("msg_status");
		assertEquals(1, status.size());
		assertEquals("intercom", status.get(0).getId());
		assertEquals("100", status.get(0).getCredits());

		bridge.downloadMarkets();
		assertEquals("ok", await("onGetMarketsReceived").getString("msg_result"));
		MarketsParser.MarketCategory category = bridge.getMarkets().getMarkets().get(0).getCategories().get(0);
		assertEquals("info", category.getId());
		assertEquals("News", category.getServices().get(1).getLabel());
	}

	@Test
	public void activatingAnOnDemandServiceChangesTheStatus() throws Exception {
		bridge.requestServiceOnDemand("weather", "info", 1);
		assertEquals("ok", await("onMarketServiceUpdateReceived").getString("msg_result"));
		bridge.getStatus();
		ArrayList<GetStatusService> status = await("onGetStatusReceived").getParcelableArrayList("msg_status");
		assertEquals(2, status.size());
		assertEquals("weather", status.get(1).getId());

		bridge.requestServiceOnDemand("weather", "info", 0);
		await("onMarketServiceUpdateReceived");
		bridge.getStatus();
		assertEquals(1, await("onGetStatusReceived").getParcelableArrayList("msg_status").size());
	}

	@Test
	public void feedbackDataIsSentAndCleared() throws Exception {
		InterfaceParser menu = new InterfaceParser(new String(Files.readAllBytes(Paths.get("stubs/dmserver/data/menu.xml")), "UTF-8"));
		bridge.sendFeedbackData(DMUtils.composeFeedbackXml(menu.getMenuItem("2")));
		waitFor(() -> DmServiceCommons.serviceRepositoryManager.getAllFeedbackData() != null);

		bridge.checkUpdate(null, false);
		await("onCheckUpdateReceived");
		waitFor(() -> DmServiceCommons.serviceRepositoryManager.getAllFeedbackData() == null);
		assertTrue(DmServerStub.getLastFeedback().contains("action_id=\"click_number\"") && DmServerStub.getLastFeedback().contains("id=\"intercom\">1</service>"));
	}

	@Test
	public void moduleAppCallsReachTheirReplies() throws Exception {
		DMServiceBridgeCore module = new DMServiceBridgeCore(app, listener(OnMessageReceivedListenerCore.class));
		module.doBind(null);
		await("onRegisterClientReceived");

		module.zoneChange("south");
		assertEquals("ok", await("onZoneChangeReceived").getString("msg_result"));
		module.getZoneList();
		ZoneListParser zones = await("onZoneListReceived").getParcelable("msg_zone_list");
		assertTrue(zones.getXml().contains("<zone code=\"south\" selected=\"1\">"));

		module.sessionStartAllParameters(60, 30, "F");
		assertEquals("ok", await("onSessionStartReceived").getString("msg_result"));
		module.updateLocation(45.4f, 12.3f, 5f, 10f, 5f);
		await("onLocationUpdateReceived");
		module.sessionLogEvent("door");
		assertEquals("ok", await("onSessionLogEventReceived").getString("msg_result"));
		module.sessionUpdate(31, "F");
		assertEquals("ok", await("onSessionUpdateReceived").getString("msg_result"));
		module.sessionStop();
		assertEquals("ok", await("onSessionStopReceived").getString("msg_result"));
		module.sessionLogError("E1", "after stop");
		assertEquals("error", await("onSessionLogErrorReceived").getString("msg_result"));

		module.pushRegistration("registration", "token-1");
		assertEquals("ok", await("onPushTokenReceived").getString("msg_result"));
		module.pushTail();
		String tail = "";
		for (int i = 0; i < 3; i++) {
			Bundle b = await("onPushTailXmlReceived");
			tail += b.getString("msg_result") + ":" + b.getString("msg_message") + ";";
		}
		assertTrue(tail, tail.contains("null:Door opened;") && tail.contains("null:New message;") && tail.contains("ok:7,8;"));
		module.processPushManagement("{\"aps\":{\"alert\":\"Hello\",\"badge\":2}}", "<statement/>");
		Bundle aps = await("onPushMessageAPSReceived");
		assertEquals("Hello", aps.getString("msg_push_alert"));
		assertEquals(2, aps.getInt("msg_push_badge"));
		await("onPushMessageStatementReceived");

		module.getRenewalPackages("weather");
		RenewalPackagesParser packages = await("onGetRenewalPackagesReceived").getParcelable("msg_renewal_options");
		assertEquals(1, packages.getPackages().size());
		assertEquals("r1", packages.getPackages().get(0).getRenewals().get(0).getId());
		module.sendPurchaseNotify("weather", "r1", "1", "9.90", "EUR", "tx-1", "2024-01-01T10:00:00Z", "");
		assertEquals("error", await("onSendPurchaseNotifyDataReceived").getString("msg_result"));

		module.mydmRegistration("user", "secret");
		assertEquals("ok", await("onMydmRegistrationReceived").getString("msg_result"));
		module.registerUsername("user", "panel", "http://127.0.0.1/");
		Bundle user = await("onRegisterUsernameReceived");
		assertEquals("ok", user.getString("msg_result"));
		assertFalse(user.getString("msg_token").isEmpty());
		module.deregisterUsername();
		assertEquals("ok", await("onDeregisterUsernameReceived").getString("msg_result"));
	}

	@Test
	public void serverDownGivesNoConnection() throws Exception {
		DmServerStub.stop();
		bridge.checkRegistration(false, null);
		assertEquals("noConnection", await("onCheckRegistrationReceived").getString("msg_result"));

		DMServiceBridgeCore module = new DMServiceBridgeCore(app, listener(OnMessageReceivedListenerCore.class));
		module.doBind(null);
		await("onRegisterClientReceived");
		module.sessionStartAllParameters(60, 30, "F");
		assertEquals("noConnection", await("onSessionStartReceived").getString("msg_result"));
		module.sessionUpdate(31, "F");
		assertEquals("noConnection", await("onSessionUpdateReceived").getString("msg_result"));
		module.sessionStop();
		assertEquals("noConnection", await("onSessionStopReceived").getString("msg_result"));
		module.registerUsername("user", "panel", "http://127.0.0.1/");
		assertEquals("noConnection", await("onRegisterUsernameReceived").getString("msg_result"));
	}

	@Test
	public void refusedRegistrationCode() throws Exception {
		DmServerStub.setBadCode("BAD-1");
		bridge.checkRegistration(true, "BAD-1");
		assertEquals("badCode", await("onCheckRegistrationReceived").getString("msg_result"));
		bridge.checkRegistration(false, "BAD-1");
		assertEquals("error", await("onCheckRegistrationReceived").getString("msg_result"));
	}
}
