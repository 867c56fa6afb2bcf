package com.elterel.fenlelia.settings;

/**
 * Read as a list preference by FenleliaSettings.getDifficulty.
 */
public enum Difficulty {
	SIMPLE,
	
	NORMAL;
}
