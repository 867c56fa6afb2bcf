package fenlelia.core;

/**
 * Used for providing custom log terminal
 */
public interface Logger {
	/**
	 * Receives each message passed to GameState.log while this logger is installed.
	 */
	void log(String msg);
}
