package it.velreria.vimar.settings.beans;

/**
 * A switchboard choice of the intercom editor: the id stored as the item value, the label shown
 * by the spinner (through toString).
 */
public class SwitchboardBean {
	private String id;
	private String label;

	public SwitchboardBean(String id, String label) {
		this.id = id;
		this.label = label;
	}

	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return label;
	}
}
