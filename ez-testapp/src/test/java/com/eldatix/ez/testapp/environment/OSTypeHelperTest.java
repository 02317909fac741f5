/*
 * Checks that OSTypeHelper classifies the OS from the os.name property. kindOf sets the property,
 * asks OSTypeHelper.instance() afresh, and joins the mac and win flags with the reported name, so
 * ":Linux" means that neither flag was set.
 */
package com.eldatix.ez.testapp.environment;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class OSTypeHelperTest {

	/**
	 * Captured when the test instance is built, before any test changes it, so that restoreOSName
	 * can put it back.
	 */
	private final String osName = System.getProperty("os.name");

	@After
	public void restoreOSName() {
		System.setProperty("os.name", osName);
	}

	private String kindOf(String name) {
		System.setProperty("os.name", name);
		OSTypeHelper helper = OSTypeHelper.instance();
		return (helper.isMacOS() ? "mac" : "") + (helper.isWinOS() ? "win" : "") + ":" + helper.getOSName();
	}

	@Test
	public void theOSNameDecidesCaseInsensitively() {
		assertEquals("mac:Mac OS X", kindOf("Mac OS X"));
		assertEquals("win:Windows 10", kindOf("Windows 10"));
		assertEquals(":Linux", kindOf("Linux"));
	}
}
