package it.velreria.vimar.host;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Host part: Android refuses implicit service intents only from apps that target API 21 or later
 * (this app targets 19), while Robolectric refuses them always. Add to a test's shadows to bind
 * services the way the app's manifest allows.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowLegacyServiceIntents extends ShadowContextImpl {

	@Override
	protected void validateServiceIntent(Intent service) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21)
			super.validateServiceIntent(service);
	}
}
