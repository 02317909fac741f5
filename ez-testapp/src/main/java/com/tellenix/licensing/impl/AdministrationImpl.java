/*
 * Deletes one kind of license storage through the session passed in, chosen by an
 * AdminDeleteSourceOption. delete first rejects a missing or closed session, then calls the
 * matching delete method on that session.
 */
package com.tellenix.licensing.impl;

import com.tellenix.licensing.client.IAdministration;
import com.tellenix.licensing.exceptions.LicensingAlreadyClosedException;
import com.tellenix.licensing.exceptions.LicensingException;
import com.tellenix.lm.FlxException;

public final class AdministrationImpl implements IAdministration {
    private LicenseSession m_session = null;

    /**
     * Reference to the session associated with the license.
     *
     * @param session reference to the session object
     */
    public AdministrationImpl(LicenseSession session) {
        m_session = session;
    }

    /**
     * Deletes the storage selected by the option.
     *
     * @throws FlxException
     */
    public void delete(AdminDeleteSourceOption srcOption) throws FlxException
    {
        // A session whose handle value is 0 counts as closed, so both a null session and a
        // released one raise LicensingAlreadyClosedException before any storage is touched.
        if((m_session == null) ||
           (m_session != null && m_session.getHandle().getValue() == 0))
            throw new LicensingAlreadyClosedException("flxwErr.licensingAlreadyClosed");

        if(null != m_session)
        {
            switch(srcOption)
            {
                case DELETE_TRUSTED_STORAGE:
                    // Passes null as the StorageLocation; the trial and short-code cases do the
                    // same, and private data takes no argument.
                    m_session.deleteTrustedStorage((StorageLocation) null);
                    break;
                case DELETE_TRIAL_STORAGE:
                    m_session.deleteTrialStorage((StorageLocation) null);
                    break;
                case DELETE_PRIVATE_DATA_STORAGE:
                    m_session.deletePrivateDataStorage();
                    break;
                case DELETE_SHORT_CODE_STORAGE:
                    m_session.deleteShortCodeStorage(null);
                    break;
                default:
                    // Reached only for an enum constant not listed above; a null srcOption throws
                    // NullPointerException at the switch instead.
                    throw new LicensingException("Invalid AdminDeleteSourceOption option.");
            }
        }
    }
}
