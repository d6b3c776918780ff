/*
 * Adds no methods; gives this package its own name for the core listener.
 */
package it.velreria.vimar.dmengine.main.sdk.libgui.service.client;

import it.velreria.vimar.dmengine.main.sdk.libcore.service.client.OnMessageReceivedListenerCore;

public interface OnMessageReceivedListener extends OnMessageReceivedListenerCore {

}
