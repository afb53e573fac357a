package com.quanora.hobolink.util;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Loads /pl.properties into System properties when the web application starts, before any bean
 * reads one.
 */
public class PropertiesListener implements ServletContextListener {

	@Override
	public void contextInitialized(ServletContextEvent event) {
		PropertiesHelper.getInstance("/pl.properties");
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
	}
}
