package com.eldatix.ez.testapp.cfg.ios;

/**
 * Exception indicating that no ports are available.
 */
class NoPortsAvailableException extends RuntimeException {

	/**
	 * Fixed serial version so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = 5593165508385168672L;

	/**
	 * Unchecked, so callers need not declare it.
	 */
	public NoPortsAvailableException(String message) {
		super(message);
	}
}
