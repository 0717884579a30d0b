/*
 * Wraps one private SharedPreferences file behind a lazily created single instance and offers
 * typed get and put calls for booleans, longs and ints. Every put commits before returning.
 */
package com.belririo.app;

import android.content.Context;
import android.content.SharedPreferences;

public class Shared {
	private SharedPreferences sp;
	private static Shared s;

	private Shared(Context c) {
		sp = c.getSharedPreferences("SHARED_SOUNDMETERHD", Context.MODE_PRIVATE);
	}

	public static Shared getInstance(Context context) {
		// The first caller's context opens the file; later calls reuse that instance and ignore
		// the context they pass.
		if (s == null) {
			s = new Shared(context);
		}
		return s;
	}

	public void putBoolean(String key, boolean value) {
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean(key, value);
		// commit writes on the calling thread and waits until the write finishes.
		ed.commit();
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return sp.getBoolean(key, defaultValue);
	}

	public void putLong(String key, long value) {
		SharedPreferences.Editor ed = sp.edit();
		ed.putLong(key, value);
		ed.commit();
	}

	public long getLong(String key, long defaultValue) {
		return sp.getLong(key, defaultValue);
	}

	public void putInt(String key, int value) {
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt(key, value);
		ed.commit();
	}

	public int getInt(String key, int defaultValue) {
		return sp.getInt(key, defaultValue);
	}

}
