package com.tellenix.licensing.impl;

import com.tellenix.licensing.client.IAdministration;
import com.tellenix.licensing.client.ILicenseManager;
import com.tellenix.licensing.client.ILicensing;
import com.tellenix.licensing.client.IPrivateDataSource;
import com.tellenix.licensing.exceptions.BadParameterException;
import com.tellenix.licensing.exceptions.LicensingAlreadyClosedException;
import com.tellenix.licensing.exceptions.LicensingException;
import com.tellenix.licensing.server.LicenseServerClient;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;

import java.util.List;

/**
 * LicensingImpl is the implementation of the Licensing interface. It
 * gives access to the license manager, administration and private data source.
 */
public final class LicensingImpl implements ILicensing {
    /**
     * Instances are shared through LicenseRegistry with a reference count. Only the last close
     * releases the resources.
     */
    private LicenseFile m_lf = null;
    private LicenseSession m_session = null;
    private LicenseServerClient m_engine = null;
    private HostIdBinding m_licManager = null;
    private AdministrationImpl m_admin = null;
    private PrivateDataSource m_privDS = null;
    private LicenseRegistry m_registry = null;
    private byte[] m_cacheKey = null;
    private String m_clientId = null;
    private String m_customHostId = null;

    /**
     * The constructor for public use
     * @param manPKGContent - the binary content of the manifest package data
     * @param clientId - the client identity to specify about the app using this API
     * @param customHostId - the custom host ID, may be null
     * @param regKey - the key under which this object is cached in the registry
     * @param registry
     * @throws FlxException
     */
    public LicensingImpl(byte[] manPKGContent, String clientId,
                            String customHostId, byte[] regKey, LicenseRegistry registry) throws FlxException
    {
        // Only the manifest content is required. clientId and customHostId may be null.
        if(manPKGContent == null)
            throw new BadParameterException();

        m_clientId = clientId;
        m_customHostId = customHostId;
        m_registry = registry;
        m_cacheKey = regKey;

        // Order matters: the license file needs the engine, the session needs both, and the host
        // id binding needs all three.
        try {
             m_engine = new LicenseServerClient();
             m_lf = new LicenseFile(m_engine, manPKGContent);
             m_session = new LicenseSession(m_engine, m_lf);

             // The client id is set on the engine before the host id binding is created.
             if(clientId != null)
                m_engine.setClientId(clientId);

             m_licManager = new HostIdBinding(m_engine, m_session, m_lf);

             if(customHostId != null)
                m_licManager.setHostId(SharedConstants.HostIdType.STRING, customHostId);
        }
        catch(LicensingException mex) {
            //abandon and clean up the ones already set
            if(m_licManager != null)
                m_licManager.release();
            // Only LicensingException triggers this cleanup. Each object is released only if it
            // was already created.
            if(m_lf != null)
                m_lf.release();
            if(m_session != null)
                m_session.release();
            if(m_engine != null)
                m_engine.release();
            throw mex;
        }
    }

    /**
     * Closes the Licensing object. Resources are released when the last
     * reference registered for this object is closed.
     */
    public void close()
    {
       // decrement the count by 1
        synchronized(LicenseRegistry.s_lock) {
            // The count changes under the global registry lock, so concurrent closes cannot both
            // reach zero.
            m_registry.refCount--;

            if(m_registry.refCount == 0) {
                 // The cache entry is removed first, so a later lookup with this key creates a new
                 // object.
                 LicenseRegistry.s_cache.remove(m_cacheKey);

                // Release failures are swallowed, and close never throws.
                try {
                    if(m_privDS != null)
                        m_privDS.release();
                    m_licManager.release();
                    m_lf.release();
                    m_engine.release();
                    m_session.release();
                    // Clearing these fields is what makes checkNotClosed fail from now on.
                    m_privDS = null;
                    m_licManager = null;
                    m_lf = null;
                    m_session = null;
                }
                catch(LicensingException lex) {
                    // ignored
                }
            }
        }
    }

    /**
     * Returns the Licensing Manager, or null if the object is closed.
     */
    public ILicenseManager getLicenseManager() {
        // When closed, this returns null rather than throwing.
        try {
            checkNotClosed();
        } catch (FlxException fex) {
            return null;
        }

        return m_licManager;
    }

    /**
     * Returns the registry entry of this object.
     *
     * @return the Registry object
     */
    public synchronized LicenseRegistry getRegistry() {
        return m_registry;
    }

    public String getClientId() {
        return m_clientId;
    }

    public String getCustomHostId() {
        return m_customHostId;
    }

    /**
     * Retrieves an Administrative object to which methods can
     * be invoked to manually administer the license storage
     * @return the local administrative handle
     */
    public IAdministration getAdministration() {
        try {
            checkNotClosed();
        } catch (FlxException fex) {
            return null;
        }

        // Created once and then shared by every caller of this object.
        if (m_admin == null)
            m_admin = new AdministrationImpl(m_session);

        return m_admin;
    }

    /**
     * Retrieves a PrivateDataSource object. It can be used to manage application
     * data storage. Closing the Licensing object releases it.
     * @return The PrivateDataSource
     */
    public IPrivateDataSource getPrivateDataSource() {
        try {
            checkNotClosed();

            // Created once. It is released by the close that drops the count to zero.
            if(m_privDS == null)
                m_privDS = new PrivateDataSource(m_engine,m_lf);
        } catch (FlxException fex) {
            return null;
        }

        return m_privDS;
    }

    /**
     * Retrieves the version of client libraries
     * @return The version
     * @throws FlxException
     */
    public String getVersion() throws FlxException {
        checkNotClosed();
        List verInfo = m_engine.getVersionInfo();
        String version = "Version:5.2.0, Build:136698";

        // Date and Protocol are appended only when the engine returns exactly six entries, taken
        // from positions 4 and 5.
        if(verInfo.size() == 6)
            version = version + ", Date:" + verInfo.get(4).toString() + ", Protocol:" + verInfo.get(5).toString();
        return version;
    }

    /**
     * Sets Custom HostID Type to the input host ID.
     *
     * @param customHostID A String representation of the hostID
     * @throws FlxException
     */
    public void setCustomHostID(String customHostID) throws FlxException {
        checkNotClosed();

        if(m_engine != null) {
            // The stored id is updated before setHostId, so it changes even if setHostId then
            // fails.
            m_customHostId = customHostID;
            m_licManager.setHostId(SharedConstants.HostIdType.STRING, customHostID);
        }
        else
            throw new BadParameterException();
    }

    /**
     * Closed means all three fields were cleared, as close does once the count reaches zero.
     */
    private void checkNotClosed() throws FlxException {
        if ((m_lf == null) && (m_session == null) && (m_licManager == null))
            throw new LicensingAlreadyClosedException("flxwErr.licensingAlreadyClosed");
    }
}
