/*
 * Loads config.properties from the classpath once, on first use, and shares the Properties through
 * a singleton.
 */
package com.obdera.frame.config;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 读取类路径下的config.properties
 */
public class BaseConfig {
	private static BaseConfig instance;
	private Properties config;

	private BaseConfig() {
	}

	public static synchronized BaseConfig getInstance() {
		if (instance == null) {
			instance = new BaseConfig();
		}
		return instance;
	}

	public synchronized Properties getConfig() {
		if (config == null) {
			Properties prop = new Properties();
			try {
				// A missing resource gives a null stream; the exception that follows is caught and
				// the empty Properties is kept.
				InputStream is = BaseConfig.class.getClassLoader()
						.getResourceAsStream("config.properties");
				prop.load(new InputStreamReader(is, "UTF-8"));
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Stored even when loading failed, so later calls never retry and getProperty returns
			// null.
			config = prop;
		}
		return config;
	}
}
