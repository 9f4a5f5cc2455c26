/*
 * Wraps android.util.Log under one fixed tag, with a public switch that gates every call except
 * the error ones. json pretty-prints JSON text before logging it at debug level.
 */
package com.talvetra.gamesdk.log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.util.Log;

/**
 * The SDK's log. i, d, w and json write only while DEBUG is on; e always writes. Any object is
 * logged through String.valueOf, and a Throwable is logged with its stack trace.
 */
public class MoMoLog {

	/**
	 * Not final, so the debug output can be switched at runtime.
	 */
	public static boolean DEBUG = false;

	private static final String TAG = "MOMOSDK";

	public static void i(Object msg) {
		i(TAG, msg);
	}

	public static void i(String tag, Object msg) {
		if (DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void d(Object msg) {
		if (DEBUG) {
			Log.d(TAG, String.valueOf(msg));
		}
	}

	public static void w(Object msg) {
		if (DEBUG) {
			Log.w(TAG, String.valueOf(msg));
		}
	}

	public static void e(Object msg) {
		// A Throwable goes to the overload that keeps its stack trace, with an empty message;
		// anything else is logged as text under the SDK tag.
		if (msg instanceof Throwable) {
			e("", (Throwable) msg);
		} else {
			e(TAG, msg);
		}
	}

	public static void e(String tag, Object msg) {
		// Written whatever the DEBUG switch says.
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String msg, Throwable tr) {
		Log.e(TAG, msg, tr);
	}

	/**
	 * Indents a JSON object or array text for reading; any other text is logged as it is.
	 */
	public static void json(String json) {
		if (!DEBUG) {
			return;
		}
		String text = json;
		try {
			// Leading spaces are trimmed only to choose array or object; text that is not valid
			// JSON falls back to the raw string.
			if (json != null && json.trim().startsWith("[")) {
				text = new JSONArray(json).toString(2);
			} else if (json != null) {
				text = new JSONObject(json).toString(2);
			}
		} catch (JSONException e) {
			text = json;
		}
		// String.valueOf turns a null input into the text "null" rather than failing.
		Log.d(TAG, String.valueOf(text));
	}
}
