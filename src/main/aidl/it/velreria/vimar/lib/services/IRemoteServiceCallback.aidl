package it.velreria.vimar.lib.services;

/** events of VimarRemoteService: 2 user, 3 status flags, 4 notifications, 5 time */
oneway interface IRemoteServiceCallback {
	void valueChanged(int what, int arg1, String obj);
}
