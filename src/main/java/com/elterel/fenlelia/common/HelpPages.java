/*
 * Holds help page file names; the only one is the common rules page.
 */
package com.elterel.fenlelia.common;

public final class HelpPages {
	private HelpPages() {
	}

	public static final String COMMON_RULES = "common.html";
}
