/*
 * STAND-IN for the outside licensing library (not its code): only the members this project calls.
 * See README.md, "Stand-ins".
 */
package com.tellenix.lm;

public class SharedConstants {

	/**
	 * Kinds of host ids a feature may be bound to.
	 */
	public enum HostIdType {
		STRING
	}
}
