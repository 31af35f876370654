/*
 * Pairs a GateConfig with a display label that is prefixed by its index.
 */
package com.jaltania.isg02;

public class DeviceEntry {
	private GateConfig device;
	private String label;
	private int index;
	public DeviceEntry(GateConfig device, int index, String label) {
		super();
		this.device = device;
		this.index = index;
		// With index 2 and label "Home", getLabel() returns "Devices 2: Home".
		this.label = "Devices " + this.index + ": " + label;
	}
	public GateConfig getDevice() {
		return device;
	}
	public String getLabel() {
		return label;
	}

}
