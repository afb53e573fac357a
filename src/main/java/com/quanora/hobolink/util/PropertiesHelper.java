package com.quanora.hobolink.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Helper class for loading properties files.
 *  
 *
 */
public class PropertiesHelper {
	
	/**
	 * Replaced for each new file. It holds no state, since loaded values live in System
	 * properties, so any instance returned is equivalent.
	 */
	private static PropertiesHelper instance = null;
	
	private static List<String> loadedFiles = new ArrayList<String>();

	// prevent singleton instantiation.
	private PropertiesHelper() {
	}

	/**
	 * Loads the given properties file once and returns the helper instance.
	 * 
	 * @param fileName Name of properties file to load
	 * @return an instance of this object.
	 */
	public static synchronized PropertiesHelper getInstance(String fileName) {
		// The name is recorded only after a successful load, so a file that threw is read again on
		// the next call.
		if (!loadedFiles.contains(fileName)) {
			instance = new PropertiesHelper();
			loadProperties(fileName);
			loadedFiles.add(fileName);
		}

		return instance;
	}

	/**
	 * Read the properties file and store the properties as System properties.
	 * 
	 * @param fileName Name of properties file to load
	 */
	private static void loadProperties(String fileName) {
		Properties properties = new Properties();
		InputStream is = null;
		Logger log = Logger.getLogger(PropertiesHelper.class);
		try {
			// a "properties" system property overrides the classpath location
			String propertiesPath = System.getProperty("properties");
			// The path is joined to the name with no separator, so it must end with one unless
			// fileName starts with one, e.g. "/etc/app/" + "site.properties".
			if (propertiesPath != null) { 
				is = new FileInputStream(new File(propertiesPath + fileName));
				properties.load(is);
			} else {
				is = PropertiesHelper.class.getResourceAsStream(fileName);
				if (is == null) {
					log.debug("Can't find properties file");
				}
				properties.load(is);
			}
			// add the properties contained in the properties file to System properties
			for (Enumeration e = properties.propertyNames(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				// A key already set, from the command line or an earlier file, is overwritten.
				System.setProperty(key, properties.getProperty(key));
			}
		} catch (Exception e) { // NOSONAR
			// fatal error in reading the properties file should stop the application.
			throw new RuntimeException("Properties Error: " + e);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {/* Nothing needs to be done here. */
			}
		}
		log.info("Loaded properties file: " + fileName);
	}
}
