/*
 * Checks how LicenseExceptionWrapper maps a licensing library exception to the project's
 * LicenseException subclasses. When the client finds the feature with an acquisition status, that
 * status decides. Otherwise the exception's class decides, and a plain FlxException becomes a
 * plain LicenseException. Every result keeps the original exception as its cause.
 */
package com.eldatix.ez.testapp.licensing.exc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import com.eldatix.ez.testapp.licensing.EldaTixLicenseClient;
import com.eldatix.ez.testapp.licensing.EldaTixLicenses;
import com.eldatix.ez.testapp.licensing.LicenseFeatureDescriptor;
import com.eldatix.ez.testapp.licensing.exc.internal.LicenseException;
import com.tellenix.licensing.client.IFeature;
import com.tellenix.licensing.client.ILicensing;
import com.tellenix.licensing.client.LicensingFactory;
import com.tellenix.licensing.exceptions.FeatureNotFoundException;
import com.tellenix.licensing.exceptions.FeatureNotStartedException;
import com.tellenix.licensing.exceptions.InvalidSignatureException;
import com.tellenix.licensing.exceptions.NotFoundException;
import com.tellenix.licensing.exceptions.TrialException;
import com.tellenix.licensing.exceptions.WindbackDetectedException;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.signer.SignerException;

public class LicenseExceptionWrapperTest {

	private static final EldaTixLicenses LICENSE = EldaTixLicenses.UI_TEST_AUTOMATION_START_1_0;

	/**
	 * A null licensing session leaves the wrapper no feature to look up, so the exception's class
	 * alone decides. Only the class of the result is returned.
	 */
	private static Class<?> mapped(FlxException cause) {
		LicenseException wrapped = new LicenseExceptionWrapper(new EldaTixLicenseClient(), null)
				.wrapFlexeraException(cause, LICENSE);
		// assertSame requires the very same object as the cause, not an equal one.
		assertSame(cause, wrapped.getCause());
		return wrapped.getClass();
	}

	@Test
	public void acquisitionStatusOfTheFeatureTakesPrecedence() throws Exception {
		// The overridden lookup returns a descriptor with only the acquisition status set, to
		// EXPIRED.
		EldaTixLicenseClient client = new EldaTixLicenseClient() {
			@Override
			public LicenseFeatureDescriptor getLicenseFeature(ILicensing licensing, EldaTixLicenses license) {
				LicenseFeatureDescriptor descriptor = new LicenseFeatureDescriptor();
				descriptor.setAcquisitionStatus(IFeature.AcquisitionStatus.EXPIRED);
				return descriptor;
			}
		};
		// A non-null session is needed so that the wrapper asks the client for the feature.
		ILicensing licensing = LicensingFactory.getLicensing(new byte[0], "home", "TRIAL", "basicclient");
		LicenseException wrapped = new LicenseExceptionWrapper(client, licensing)
				.wrapFlexeraException(new FeatureNotFoundException("not found"), LICENSE);
		assertEquals(LicenseExpiredException.class, wrapped.getClass());
	}

	@Test
	public void withoutFeatureTheExceptionClassDecides() {
		// Each library exception class maps to one project class. For example,
		// InvalidSignatureException maps to LicenseCorruptedException and
		// WindbackDetectedException maps to IllegalUsageException.
		assertEquals(NotPurchasedException.class, mapped(new FeatureNotFoundException("m")));
		assertEquals(LicenseFileNotFoundException.class, mapped(new NotFoundException("m")));
		assertEquals(TrialUsageNotPermitedException.class, mapped(new TrialException("m")));
		assertEquals(LicensePermitsFutureUseException.class, mapped(new FeatureNotStartedException("m")));
		assertEquals(InternalLicensingException.class, mapped(new SignerException("m")));
		assertEquals(LicenseCorruptedException.class, mapped(new InvalidSignatureException("m")));
		assertEquals(IllegalUsageException.class, mapped(new WindbackDetectedException("m")));
	}

	@Test
	public void anUnknownExceptionIsAGenericLicenseException() {
		// getClass() must equal LicenseException itself, not a subclass, so an unlisted exception
		// falls through to the generic type.
		assertEquals(LicenseException.class, mapped(new FlxException("m")));
	}
}
