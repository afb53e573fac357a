package com.quanora.devicecomm.device;

/**
 * Stand-in for the logger communication library, which simulates loggers described by files: the
 * state of a logger as read by a load, kept as the accessory of the DEVICE entity.
 */
public class DeviceState {
	private final MemoryModel memoryModel;

	public DeviceState(MemoryModel memoryModel) {
		this.memoryModel = memoryModel;
	}

	/** The logger's memory, or null when it was not read. */
	public MemoryModel getMemoryModel() {
		return memoryModel;
	}
}
