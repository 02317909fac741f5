/*
 * Supplies the license check as the only precondition; platform subclasses add their own checks to
 * the set this returns.
 */
package com.eldatix.ez.testapp.runtime.preconditions;

import com.eldatix.ez.testapp.licensing.EldaTixLicenses;
import com.eldatix.ez.testapp.runtime.preconditions.license.LicensedPrecondition;

import java.util.HashSet;
import java.util.Set;

public class LicensedPreconditionsProvider implements PreconditionsProvider {

	private EldaTixLicenses license;

	public LicensedPreconditionsProvider(EldaTixLicenses license) {
		this.license = license;
	}
	
	@Override
	public Set<Precondition> getPreconditions() {
		// A new mutable set is built on each call, which subclasses rely on when they add to it.
		Set<Precondition> preconditions = new HashSet<Precondition>();

		preconditions.add(new LicensedPrecondition(license));
    	
    	return preconditions;
	}

}
