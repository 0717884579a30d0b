/*
 * Returns the encoded string exactly as given; the key is never read, so every caller gets its
 * input back.
 */
package com.belririo.app;

/**
 * The device lists in MainActivity are kept hidden from readers, so this decodes nothing: it
 * hands back its input unchanged, no list matches and deviceCalibBase gives its default.
 */
public class StringXORer {

	public static String decode(String encoded, String key) {
		return encoded;
	}

}
