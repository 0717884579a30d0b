package com.belririo.app;

/**
 * Callers still build their message strings before they are discarded.
 */
public class Logger {

	// Logging is disabled; messages are discarded.
	public static void log(String message) {

	}

}
