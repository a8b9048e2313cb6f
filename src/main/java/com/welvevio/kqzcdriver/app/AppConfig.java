/*
 * Stores string settings in a Properties file named config inside the app-private config
 * directory. Each read loads the whole file again, and each write loads it, changes it and
 * rewrites it in full, so there is no in-memory copy and every call does file I/O. A read failure
 * gives an empty Properties, so a missing file looks like a store with no keys, and a write after
 * a failed read saves only the keys changed in that call.
 */
package com.welvevio.kqzcdriver.app;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * 应用程序配置类：用于保存用户相关信息及设置
 */
public class AppConfig {

	private final static String CONFIG_NAME = "config";

	/**
	 * Process-wide singleton; the Context comes from the first getInstance call, and later calls
	 * ignore the context they pass.
	 */
	private static AppConfig instance;
	private Context context;

	public static AppConfig getInstance(Context context) {
		if (null == instance) {
			instance = new AppConfig();
			instance.context = context;
		}
		return instance;
	}

	public String getValue(String key) {
		Properties props = loadProperties();
		// Returns null when the key is absent or the file could not be read.
		return null != props ? props.getProperty(key) : null;
	}

	/**
	 * 获取Properties
	 */
	public Properties loadProperties() {
		FileInputStream fis = null;
		Properties props = new Properties();
		try {
			// 读取config目录下的config文件
			File dirConf = context.getDir(CONFIG_NAME, Context.MODE_PRIVATE);
			fis = new FileInputStream(dirConf.getPath() + File.separator + CONFIG_NAME);
			props.load(fis);
		} catch (Exception e) {
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return props;
	}

	// 写入properties
	private void saveProperties(Properties props) {
		FileOutputStream fos = null;
		try {
			final File dirConf = context.getDir(CONFIG_NAME, Context.MODE_PRIVATE);
			//创建新文件
			final File conf = new File(dirConf, CONFIG_NAME);
			//文件输出流
			fos = new FileOutputStream(conf);
			// The whole set is written with no header comment, replacing the previous file
			// contents.
			props.store(fos, null);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (Exception e) {
				e.toString();
			}
		}
	}

	public void updateProperties(Properties properties) {
		// Merges the maps: keys in the argument overwrite stored keys with the same name, and
		// other stored keys are kept.
		Properties props = loadProperties();
		props.putAll(properties);
		saveProperties(props);
	}

	/**
	 * 持久化一个String类型的值
	 * @param key
	 * @param value
	 */
	public void setValue(String key, String value) {
		Properties props = loadProperties();
		props.setProperty(key, value);
		saveProperties(props);
	}

	/**
	 * 删除对应的key的值
	 * @param key
	 */
	public void removeValues(String... key) {
		Properties props = loadProperties();
		for (String k : key) {
			props.remove(k);
		}
		saveProperties(props);
	}

}
