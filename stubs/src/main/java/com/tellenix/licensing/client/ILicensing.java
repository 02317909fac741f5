/*
 * STAND-IN for the outside licensing library (not its code): only the members this project calls.
 * See README.md, "Stand-ins".
 */
package com.tellenix.licensing.client;

import com.tellenix.lm.FlxException;

/**
 * A licensing session for one host id.
 */
public interface ILicensing {

	ILicenseManager getLicenseManager() throws FlxException;

	void close();
}
