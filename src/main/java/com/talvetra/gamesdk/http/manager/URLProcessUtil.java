/*
 * Adds or replaces one query parameter in a URL string and returns the new string.
 */
package com.talvetra.gamesdk.http.manager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class URLProcessUtil {

	/**
	 * 为url添加一对键值对，已存在同名参数时替换其值
	 */
	public static String appendParameter(String url, String name, String value) {
		// A null name or value, or a blank value, returns the URL unchanged. Otherwise the value
		// is trimmed and then UTF-8 URL-encoded.
		if (name == null || value == null) {
			return url;
		}
		value = value.trim();
		if (value.length() == 0) {
			return url;
		}
		try {
			value = URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}

		// The search for the query starts after the last slash. Example: "a/b?x=1" with x=2
		// becomes "a/b?x=2", and with y=2 becomes "a/b?x=1&y=2".
		int queryStart = url.indexOf('?', url.lastIndexOf('/') + 1);
		char separator = queryStart == -1 ? '?' : '&';

		int name_start, name_end, value_start, value_end;
		// Steps from parameter to parameter by jumping to each next '&'. The loop ends when none
		// remains.
		for (int pos = queryStart; pos != -1; pos = value_end) {
			name_start = pos + 1;
			name_end = url.indexOf('=', name_start);
			value_start = name_end + 1;
			value_end = url.indexOf('&', name_start);
			if (name_end != -1 && url.substring(name_start, name_end).equals(name)) {
				if (value_end == -1) {
					value_end = url.length();
				}
				if (!url.substring(value_start, value_end).equals(value)) {
					StringBuilder builder = new StringBuilder(url);
					builder.replace(value_start, value_end, value);
					url = builder.toString();
				}
				// parameter found, value is now set
				return url;
			}
		}
		// no parameter match found
		StringBuilder sb = new StringBuilder(url);
		sb.append(separator).append(name).append('=').append(value);
		return sb.toString();
	}

}
