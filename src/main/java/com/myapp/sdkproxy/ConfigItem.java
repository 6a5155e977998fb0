package com.myapp.sdkproxy;

/**
 * One entry of the app's config: its key and its value.
 */
public class ConfigItem {

	/**
	 * When made by SdkConfig.getConfigItem, value is never null.
	 */
	private final String key;
	private final String value;

	public ConfigItem(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
