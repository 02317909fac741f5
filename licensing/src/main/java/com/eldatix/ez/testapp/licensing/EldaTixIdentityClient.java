package com.eldatix.ez.testapp.licensing;

/**
 * The final array reference is fixed, but its bytes remain writable.
 */
public class EldaTixIdentityClient {
	// Placeholder: supply the identity data (it includes private key material)
	public static final byte[] IDENTITY_DATA = new byte[] {
	};
}
