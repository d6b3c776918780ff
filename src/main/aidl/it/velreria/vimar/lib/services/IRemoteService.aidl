package it.velreria.vimar.lib.services;

import it.velreria.vimar.lib.services.IRemoteServiceCallback;

/** VimarRemoteService as its clients (Binding) see it */
interface IRemoteService {
	void registerCallback(IRemoteServiceCallback cb);
	void unregisterCallback(IRemoteServiceCallback cb);
	/** the current user changed (login / logout): every client gets event 2 */
	void setUser(int userId, String username);
}
