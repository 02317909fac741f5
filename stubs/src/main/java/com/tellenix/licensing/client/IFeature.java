/*
 * STAND-IN for the outside licensing library (not its code): only the members this project calls.
 * See README.md, "Stand-ins".
 */
package com.tellenix.licensing.client;

import com.tellenix.lm.SharedConstants;

import java.util.List;
import java.util.Map;

/**
 * A feature of a license source.
 */
public interface IFeature {

	/**
	 * Why a feature could or could not be acquired.
	 */
	enum AcquisitionStatus {
		EXPIRED, GENERAL_FEATURE_ERROR, HOST_ID_MISMATCH, NOT_STARTED, SIGNATURE_INVALID, TS_HOST_ID_MISMATCH,
		UNKNOWN_KEYWORD, UNSUPPORTED_KEYWORD, VENDOR_NAME_INVALID, WINDBACK_DETECTED
	}

	String getName();

	String getVersion();

	Map<SharedConstants.HostIdType, List<String>> getHostIds();

	AcquisitionStatus getAcquisitionStatus();
}
