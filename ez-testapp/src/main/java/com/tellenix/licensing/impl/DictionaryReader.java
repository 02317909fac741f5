package com.tellenix.licensing.impl;

import com.tellenix.licensing.exceptions.BadParameterException;
import com.tellenix.licensing.exceptions.LicensingException;
import com.tellenix.licensing.marshall.Constants$DICTIONARY_REF;
import com.tellenix.licensing.server.DataHandle;
import com.tellenix.licensing.server.LicenseServerClient;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a dictionary from the licensing engine into a Map
 */
public final class DictionaryReader {
    private DataHandle<Constants$DICTIONARY_REF> m_dictionaryRef = null;
    private LicenseServerClient m_engine = null;
    private Map<String, Object> m_map = null;

    /**
     * Construct a dictionary reader by obtaining a dictionary reference
     * from the license engine.
     * The reference is released by release().
     *
     * @param engine the license engine
     * @throws LicensingException
     */
    public DictionaryReader(LicenseServerClient engine) throws LicensingException {
        // This constructor creates an empty dictionary on the engine and caches no map. Each
        // getDictionary call then reads from the engine again.
        if(engine == null)
            throw new BadParameterException();

        m_engine = engine;
        m_dictionaryRef = m_engine.createDictionary();
    }

    /**
     * Constructs a dictionary reader with an existing dictionary reference
     *
     * @param engine the license engine
     * @param ref An existing dictionary reference
     * @throws LicensingException
     */
    public DictionaryReader(LicenseServerClient engine, DataHandle<Constants$DICTIONARY_REF> ref) throws LicensingException {
        if(engine == null)
            throw new BadParameterException();

        m_engine = engine;

        // The reference may be null. The map is then empty and the setters throw.
        m_dictionaryRef = ref;
        m_map = readDictionary();
    }

    /**
     * Returns the map
     * @return the dictionary entries by key
     * @throws LicensingException
     */
    public Map<String, Object> getDictionary() throws LicensingException {
        // The cached map exists only when the constructor that takes a reference was used.
        if(m_map != null)
            return m_map;
        else
            return readDictionary();
    }

    /**
     * Releases the dictionary reference on the license engine.
     *
     * @throws LicensingException
     */
    public void release() throws LicensingException {
        // Does nothing when no reference is held. The reference field is left unchanged after
        // releasing.
        if(m_dictionaryRef == null)
            return;
        m_engine.releaseDictionary(m_dictionaryRef);
    }

    /**
     * Returns the dictionary reference
     * @return the dictionary reference
     */
    public DataHandle<Constants$DICTIONARY_REF> getDictionaryRef() {
        return m_dictionaryRef;
    }

    /**
     * Sets an integer dictionary value.
     *
     * @param key the key
     * @param value the value
     * @throws LicensingException
     */
    public void setIntValue(String key, int value) throws LicensingException {
        if(m_dictionaryRef == null)
                throw new BadParameterException();
        m_engine.setDictionaryIntValue(m_dictionaryRef, key, value);
    }

    /**
     * Sets a string dictionary value.
     *
     * @param key the key
     * @param value the value as a String
     * @throws LicensingException
     */
    public void setStringValue(String key, String value) throws LicensingException {
        if(m_dictionaryRef == null)
                throw new BadParameterException();
        m_engine.setDictionaryStringValue(m_dictionaryRef, key, value);
    }

    /**
     * A BadParameterException from the size query counts as an empty dictionary. Other errors
     * propagate.
     */
    private long getEntryCount() throws LicensingException {
        if(m_dictionaryRef == null)
                return 0;
        long entries = 0;
        try {
            entries = m_engine.getDictionarySize(m_dictionaryRef);
        } catch (BadParameterException bex)  {
            // treated as an empty dictionary
        }
        return entries;
    }

    private Map<String, Object> readDictionary() throws LicensingException {
        long entryCount = getEntryCount();
        DictionaryValueType valueType = null;
        // LinkedHashMap keeps the engine's index order. A repeated key keeps its first position
        // and takes the last value.
        Map<String, Object> dictionary = new LinkedHashMap<String, Object>();

        for(int i = 0; i < entryCount; i++) {
            long type = m_engine.getDictionaryValueType(m_dictionaryRef, i);

            // Type 1 is a string and 2 is an integer. Any other type aborts the whole read with a
            // LicensingException.
            if(type == 1)
                valueType = DictionaryValueType.STR_VALUE;
            else if(type == 2)
                valueType = DictionaryValueType.INT_VALUE;
            else
                valueType = DictionaryValueType.UNKNOWN_VALUE;

            switch(valueType)
            {
                case INT_VALUE:
                        List myinfo = m_engine.getDictionaryIntEntry(m_dictionaryRef, i);
                            DictionaryEntry ie = new DictionaryEntry(
                                ((String) myinfo.get(0)),(Long) myinfo.get(1));
                        // The engine value is a Long narrowed to int, so values outside the int
                        // range wrap. For example, 4294967297 becomes 1.
                        dictionary.put(ie.getKey(), ((Long) ie.getValue()).intValue());
                    break;
                case STR_VALUE:
                        List sinfo = m_engine.getDictionaryStringEntry(m_dictionaryRef, i);
                        DictionaryEntry se = new DictionaryEntry(
                                        ((String) sinfo.get(0)), sinfo.get(1));
                        dictionary.put(se.getKey(), se.getValue());
                    break;
                default:
                    throw new LicensingException("Unknown DictionaryValueType.");
            }
        }
        return dictionary;
    }
}
