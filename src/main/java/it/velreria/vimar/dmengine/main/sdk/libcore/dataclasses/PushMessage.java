package it.velreria.vimar.dmengine.main.sdk.libcore.dataclasses;

/**
 * A push message as read from JSON by PushMessageParser: {"aps":{"alert":..,"badge":..,"sound":..}}.
 */
public class PushMessage {
	
	private Aps aps;
	
	public Aps getAps() {
		return aps;
	}

	public static class Aps {
		
		private String alert;
		private int badge;
		private String sound;
		
		public String getAlert() {
			return alert;
		}

		public int getBadge() {
			return badge;
		}

		public String getSound() {
			return sound;
		}
	}
}
