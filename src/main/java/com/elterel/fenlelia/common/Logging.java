/*
 * Compile-time switches for per-area debug logging; all are false, so code guarded by them never
 * runs.
 */
package com.elterel.fenlelia.common;

public final class Logging {
	public static final boolean EVENTS = false;
	public static final boolean SERVICE = false;
	public static final boolean CARD_MANAGER = false;
	private static final boolean ENABLED = false;

}
