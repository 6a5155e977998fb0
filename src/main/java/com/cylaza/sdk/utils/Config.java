package com.cylaza.sdk.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parser of the app's config file myapp/myapp_info: lines key=value, split at the first '=';
 * a line [name] starts a section, and lines before any section belong to section ".". Blank
 * lines and lines starting with '#' are skipped.
 */
public class Config
{
	private final Map<String, Map<String, String>> sections = new LinkedHashMap<String, Map<String, String>>();

	public Config(String text)
	{
		Map<String, String> section = new LinkedHashMap<String, String>();
		// Section "." exists even for empty text, so keys that come before any header have a
		// section to go into.
		sections.put(".", section);
		for(String raw : text.split("\r?\n"))
		{
			String line = raw.trim();
			if(line.isEmpty() || line.startsWith("#"))
			{
				continue;
			}
			if(line.startsWith("[") && line.endsWith("]"))
			{
				String name = line.substring(1, line.length() - 1).trim();
				// A repeated [name] reopens the earlier map, so its keys merge and a later
				// duplicate key replaces the earlier value.
				section = sections.get(name);
				if(section == null)
				{
					section = new LinkedHashMap<String, String>();
					sections.put(name, section);
				}
				continue;
			}
			int eq = line.indexOf('=');
			// Lines without '=' or with an empty key are dropped; "a = b=c" gives key "a" and
			// value "b=c".
			if(eq > 0)
			{
				section.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		}
	}

	/** The value of key in section, or null when either is missing. */
	public String get(String section, String key)
	{
		Map<String, String> values = sections.get(section);
		return values != null ? values.get(key) : null;
	}

	public String read(String section, String key)
	{
		return get(section, key);
	}

	/** The live map of a section, or null when the file has no such section. */
	public Map<String, String> getSection(String name)
	{
		return sections.get(name);
	}
}
