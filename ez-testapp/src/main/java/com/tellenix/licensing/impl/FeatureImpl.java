package com.tellenix.licensing.impl;

import com.tellenix.licensing.client.IFeature;
import com.tellenix.licensing.exceptions.LicensingException;
import com.tellenix.licensing.marshall.Constants$FEATURE_REF;
import com.tellenix.licensing.marshall.Constants$PUBLISHER_REF;
import com.tellenix.licensing.server.DataHandle;
import com.tellenix.licensing.server.LicenseServerClient;
import com.tellenix.lm.SharedConstants;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * FeatureImpl implements the IFeature interface. It retrieves the feature
 * information from a license engine feature reference.
 */
public final class FeatureImpl implements IFeature
{
   /**
    * Every value is a snapshot read in the constructor. The getters never query the engine again.
    */
   private DataHandle<Constants$FEATURE_REF> m_fref = null;
   private String m_name = null;
   private String m_version = null;
   private long m_count = 0;
   private Date m_expiration = null;
   private String m_vendorstr = null;
   private String m_issuer = null;
   private Date m_issued = null;
   private String m_notice = null;
   private String m_serialno = null;
   private Date m_startdate = null;
   private Map<SharedConstants.HostIdType, List<String>> m_hostIds = null;
   private boolean m_metered = false;
   private boolean m_meteredreusable = false;
   private long m_meteredundointerval = 0;
   private long m_meteredundodeadline = 0;
   private long m_acqstatus = 0;
   private long m_availableAcquisitionCount = 0;

    /**
     * Initialize the Feature
     * @param engine The license engine given to the parent
     * @param pref The publisher reference
     * @param fref The feature reference
     *
     * @throws LicensingException
     */
    public FeatureImpl(LicenseServerClient engine,
                        DataHandle<Constants$PUBLISHER_REF> pref,
                        DataHandle<Constants$FEATURE_REF> fref) throws LicensingException
    {
        // Any engine failure while reading an attribute aborts construction.
        m_fref = fref;
        m_name = engine.getFeatureName(m_fref);
        m_version = engine.getFeatureVersion(m_fref);
        m_count = engine.getFeatureCount(m_fref);
        m_expiration = engine.toDate(engine.getFeatureExpiration(m_fref));
        m_vendorstr = engine.getFeatureVendorString(m_fref);
        m_issuer = engine.getFeatureIssuer(m_fref);
        m_issued = engine.toDate(engine.getFeatureIssued(m_fref));
        m_notice = engine.getFeatureNotice(m_fref);
        m_serialno = engine.getFeatureSerialNumber(m_fref);
        m_startdate = engine.toDate(engine.getFeatureStartDate(m_fref));
        // This is the engine's raw status code, mapped lazily by getAcquisitionStatus.
        m_acqstatus = engine.getFeatureStatus(m_fref);
        m_metered = engine.isFeatureMetered(m_fref);
        m_meteredreusable = engine.isFeatureMeteredReusable(m_fref);
        m_hostIds = HostIdMapper.toHostIdMap(engine,engine.getFeatureHostIds(m_fref));
        m_meteredundointerval = engine.getFeatureMeteredUndoInterval(m_fref);

        // The engine gives the seconds left. These become an absolute deadline so later calls
        // count down. Example: 90 s read at 1,000,000 ms gives 1,090,000 ms; a query at 1,060,000
        // ms returns 30.
        long meteredundodeadline = engine.getFeatureMeteredUndoSecondsLeft(m_fref);
        // Zero means there is no undo window, and the deadline stays 0.
        if(meteredundodeadline != 0)
        {
            Calendar current = Calendar.getInstance();
            m_meteredundodeadline = current.getTimeInMillis() + (meteredundodeadline * 1000);
        }

        // The publisher reference is used only here and is not kept.
        m_availableAcquisitionCount = engine.getAvailableAcquisitionCount(pref, m_fref);
    }

    /**
     * Returns the feature expiration date
     * @return a Date representing the date this feature expires, or null if it has none
     * @see #isPerpetual()
     */
    public Date getExpiration()
    {
        return m_expiration;
    }

    /**
     * A vendor string is a text string for vendor use.
     */
    public String getVendorString()
    {
        return m_vendorstr;
    }

    /**
     * Issuer is a String representing the issuer name.
     *
     * @return Issuer a String representing the issuer's name
     */
    public String getIssuer()
    {
        return m_issuer;
    }

    /**
     * The feature's issued date.
     *
     * @return a Date object representing the feature's issued date.
     */
    public Date getIssued()
    {
        return m_issued;
    }

    /**
     * Notice is the notice text of the feature.
     *
     * @return String the notice text
     */
    public String getNotice()
    {
        return m_notice;
    }

    /**
     * SerialNumber is a String representing the feature serial number.
     *
     * @return the feature serial number as a String
     */
    public String getSerialNumber()
    {
        return m_serialno;
    }

    /**
     * StartDate is a Date representing the feature start date.
     *
     * @return a Date object described by StartDate
     */
    public Date getStartDate()
    {
        return m_startdate;
    }

    /**
     * The name of the feature
     * @return The name of the feature
     */
    public String getName()
    {
        return m_name;
    }

    /**
     * The version of the feature
     * @return The version of the feature
     */
    public String getVersion()
    {
        return m_version;
    }

    /**
     * The count of the feature
     * @return The count of the feature
     */
    public long getCount()
    {
        return m_count;
    }

    /**
     * The last acquisition status of the feature.
     * Whether an acquisition of this feature was successful.
     */
    public AcquisitionStatus getAcquisitionStatus()
    {
        // The stored long is narrowed to int before the error-code lookup.
        int acqstatusInt = (int)m_acqstatus;

        SharedConstants.ErrorCode errcode = SharedConstants.ErrorCode.findId(acqstatusInt);

        switch(errcode)
        {
            case SUCCESS:
                return AcquisitionStatus.VALID;
            case FEATURE_EXPIRED:
                return AcquisitionStatus.EXPIRED;
            case FEATURE_HOST_ID_MISMATCH:
                return AcquisitionStatus.HOST_ID_MISMATCH;
            case FEATURE_NOT_STARTED:
                return AcquisitionStatus.NOT_STARTED;
            case WINDBACK_DETECTED:
                return AcquisitionStatus.WINDBACK_DETECTED;
            case FEATURE_VENDOR_NAME_INVALID:
                return AcquisitionStatus.VENDOR_NAME_INVALID;
            case SIGNATURE_INVALID:
                return AcquisitionStatus.SIGNATURE_INVALID;
            case TS_HOST_ID_MISMATCH:
                return AcquisitionStatus.TS_HOST_ID_MISMATCH;
            case UNKNOWN_CERTIFICATE_KEYWORD:
                return AcquisitionStatus.UNKNOWN_KEYWORD;
            case UNSUPPORTED_CERTIFICATE_KEYWORD:
                return AcquisitionStatus.UNSUPPORTED_KEYWORD;
            // Every error code not listed above maps to GENERAL_FEATURE_ERROR.
            default:
                return AcquisitionStatus.GENERAL_FEATURE_ERROR;
        }
    }

    /**
     * Returns true for features without an expiration date and false for
     * features that have expiration date.
     * @return true if this feature is perpetual ( does not expire )
     */
    public boolean isPerpetual() {
        // A null expiration, which is what toDate produced, is the only sign of a perpetual
        // feature.
        return (m_expiration == null) ? true:false;
    }

    /**
     * Returns true when feature is metered and false otherwise
     * @return true if feature is metered
     */
    public boolean isMetered() {
        return m_metered;
    }

    /**
     * Returns true if a metered feature is reusable, otherwise false.
     * @return true if a metered feature is reusable, otherwise false
     */
    public boolean isMeteredReusable() {
        return m_meteredreusable;
    }
    
    /**
     * The map object is returned as stored, not copied.
     */
    public Map<SharedConstants.HostIdType, List<String>> getHostIds() {
        return m_hostIds;
    }

    public long getMeteredUndoInterval() {
      return m_meteredundointerval;
    }
    
    /**
     * Returns 0 when there is no window or the deadline has passed. Integer division rounds down,
     * so 1999 ms left gives 1.
     */
    public long getMeteredSecondsLeftInUndoInterval() {
       // If deadline is zero, no undo or deadline specified
       if(m_meteredundodeadline == 0)
           return 0;
                   
       // compare now with deadline milliseconds
       Calendar current = Calendar.getInstance();
       long now = current.getTimeInMillis();
       if(now > m_meteredundodeadline)
           return 0;
       else {                   
          return (m_meteredundodeadline - now) / 1000;
       }
    }
    
    public long getAvailableAcquisitionCount() {
        return m_availableAcquisitionCount;
    }
}
