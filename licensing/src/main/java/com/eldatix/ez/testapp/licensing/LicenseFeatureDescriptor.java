/*
 * A mutable holder for one license feature, filled field by field through setters with no checks.
 * Every field is null until it is set. The host id list is stored as the reference passed in, so
 * later changes by the caller show through the getter. LicenseExceptionWrapperTest shows that a
 * set acquisition status decides the exception type ahead of the library exception's class.
 */
package com.eldatix.ez.testapp.licensing;

import com.tellenix.licensing.client.IFeature;

import java.util.List;

/**
 * Describes a feature of the EldaTix license file: its name, version, the host ids it is bound to and
 * the status of its acquisition.
 */
public class LicenseFeatureDescriptor {

	private String featureName;

	private String featureVersion;

	/**
	 * The list passed to the setter is kept as is; no copy is made.
	 */
	private List<String> hostIdStrings;

	/**
	 * This is an enum from the licensing library, or null when the status was never set.
	 */
	private IFeature.AcquisitionStatus acquisitionStatus;

	public String getFeatureName() {
		return featureName;
	}

	public void setFeatureName(String featureName) {
		this.featureName = featureName;
	}

	public String getFeatureVersion() {
		return featureVersion;
	}

	public void setFeatureVersion(String featureVersion) {
		this.featureVersion = featureVersion;
	}

	public List<String> getHostIdStrings() {
		return hostIdStrings;
	}

	public void setHostIdStrings(List<String> hostIdStrings) {
		this.hostIdStrings = hostIdStrings;
	}

	public IFeature.AcquisitionStatus getAcquisitionStatus() {
		return acquisitionStatus;
	}

	public void setAcquisitionStatus(IFeature.AcquisitionStatus acquisitionStatus) {
		this.acquisitionStatus = acquisitionStatus;
	}
}
