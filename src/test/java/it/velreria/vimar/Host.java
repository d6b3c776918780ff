package it.velreria.vimar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

import it.velreria.vimar.dmengine.main.sdk.libcore.service.DmService;
import it.velreria.vimar.dmengine.main.sdk.libcore.service.DmServiceCommons;
import it.velreria.vimar.lib.services.VimarRemoteService;

/**
 * What Android's activity manager does for this app beyond what Robolectric does: it creates the
 * services that the app binds or starts and hands their binders over.
 */
public class Host {

	private static Application offeredTo;

	/** the services bound by the app's intents: created now, handed over when bound */
	public static void offerBoundServices(Application app) {
		// a new app is a new process: the engine's download queue starts empty, unseen by the
		// download threads of earlier apps' services (they would save into those apps' folders)
		if (app != offeredTo)
			DmServiceCommons.downloadFifo = null;
		offeredTo = app;
		offer(app, new Intent("it.velreria.vimar.action.BIND").setPackage(app.getPackageName()), DmService.class);
		offer(app, new Intent(VimarRemoteService.class.getName()), VimarRemoteService.class);
	}

	private static void offer(Application app, Intent intent, Class<? extends Service> cls) {
		Service service = Robolectric.buildService(cls, intent).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, cls), service.onBind(intent));
	}

	/** creates and starts each service the app asked to start since the last call */
	@SuppressWarnings("unchecked")
	public static void startRequestedServices(Application app) throws ClassNotFoundException {
		ShadowApplication shadow = shadowOf(app);
		Intent intent;
		while ((intent = shadow.getNextStartedService()) != null) {
			ComponentName component = intent.getComponent();
			if (component == null) {
				ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
				if (info == null)
					continue;
				component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
			}
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(component.getClassName());
			Robolectric.buildService(cls, intent).create().startCommand(0, 1);
		}
	}
}
