package com.quanora.devicecomm.device;

/**
 * Stand-in for the logger communication library, which simulates loggers described by files: the
 * settings of a logger's Ethernet interface.
 */
public class EthernetConfig extends NetXfaceConfig {
}
