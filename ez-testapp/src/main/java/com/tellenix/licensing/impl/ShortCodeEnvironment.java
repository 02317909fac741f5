package com.tellenix.licensing.impl;

import com.tellenix.licensing.client.ILicenseTemplate;
import com.tellenix.licensing.client.IShortCodeEnvironment;
import com.tellenix.licensing.client.IShortCodeResponseData;
import com.tellenix.licensing.exceptions.BadParameterException;
import com.tellenix.licensing.exceptions.LicensingException;
import com.tellenix.licensing.exceptions.PublicLicensingException;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.binary.Base64InputStream;
import com.tellenix.licensing.server.LicenseServerClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An implementation of the IShortCodeEnvironment interface
 */
public final class ShortCodeEnvironment implements IShortCodeEnvironment {
    /**
     * Kept by reference as passed in. It stays null until setRequestPublisherData is called.
     */
    private byte[] m_publisherData = null;
    private Encoding m_requestEncoding = null;
    private int m_requestSegmentSize = 0;
    /**
     * Null means no Encoding was chosen for responses. Decoding then uses BASE34, or the name when
     * one is set.
     */
    private Encoding m_responseEncoding = null;
    private int m_responseSegmentSize = 0;
    private String m_requestEncodingName = null;
    private String m_responseEncodingName = null;

    private LicenseServerClient m_engine = null;
    private LicenseFile m_licenseFile = null;
    private byte[] m_response = null;
    private List<ILicenseTemplate> m_templates = null;
    private SegmentedResponse m_segmentedResponse = null;

    private LicenseSession m_session = null; //reference to caller; do not close

    /**
     * Creates the short code environment.
     *
     * @param shortCodeEngine the license engine
     * @param licenseFile A reference to the license file
     * @param session the licensing session
     * @throws com.tellenix.licensing.exceptions.BadParameterException
     */
    public ShortCodeEnvironment(LicenseServerClient shortCodeEngine, LicenseFile licenseFile, LicenseSession session) throws BadParameterException {
        // All three references are required. The session is only held here and is never released
        // by this class.
        if(shortCodeEngine == null || licenseFile == null || session == null)
            throw new BadParameterException();

        // Requests start as BASE34 with no segmentation. The response encoding stays null and
        // falls back to BASE34 when decoding.
        m_requestEncoding = Encoding.BASE34; //default
        m_templates = new ArrayList<ILicenseTemplate>();

        m_engine = shortCodeEngine;
        m_licenseFile = licenseFile;
        m_session = session;
    }

    /**
     * Sets the publisher data to store in the license request.
     * @param data A byte array of publisher data. This will be stored in the license request.
     * @exception BadParameterException data is invalid (null or 0 length).
     */
    public void setRequestPublisherData(byte[] data) throws BadParameterException {
        // Null and empty arrays are rejected. The array is stored as given, not copied.
        if(data == null || data.length == 0)
            throw new BadParameterException();

        m_publisherData = data;
    }

    byte[] getPublisherData() {
        return m_publisherData;
    }

    /**
     * By default, request encoding is BASE34.
     * This method allows specifying another encoding and a segment length (0 means no segmentation).
     *
     * @param requestData A data encoding
     * @param segmentSize A segment length (for example 50)
     * @throws BadParameterException
     */
    public void setRequestEncoding(Encoding requestData, int segmentSize)
            throws BadParameterException {
        // A segment size of 0 means no segmentation. Negative sizes are rejected.
        if(requestData == null || segmentSize < 0)
            throw new BadParameterException();

        m_requestEncoding = requestData;
        m_requestSegmentSize = segmentSize;        
    }
    
    Encoding getRequestEncoding() {
        return m_requestEncoding;
    }

    /**
     * Specifies the request encoding by name, together with a segment length (0 means no segmentation).
     *
     * @param requestData The name of a data encoding
     * @param segmentSize A segment length (for example 50)
     * @throws BadParameterException
     */
    public void setRequestEncoding(String requestData, int segmentSize)
            throws BadParameterException {
        if(requestData == null || requestData.length() == 0 || segmentSize < 0)
            throw new BadParameterException();

        // The name and the Encoding form share one segment size. Setting a name also puts the
        // Encoding back to BASE34.
        m_requestEncodingName = requestData;
        m_requestSegmentSize = segmentSize;
        m_requestEncoding = Encoding.BASE34;
    }

    String getRequestEncodingName() {
        return m_requestEncodingName;
    }
    int getRequestSegmentSize() {
        return m_requestSegmentSize;
    }
    
    /**
     * By default, response decoding is BASE34.
     * This method allows specifying another encoding and a segment length (0 means no segmentation).
     *
     * @param responseData A data encoding
     * @param segmentSize A segment length (for example 50)
     * @throws BadParameterException
     */
    public void setResponseDecoding(Encoding responseData, int segmentSize)
            throws BadParameterException {
        // A response name set through the String overload takes precedence over this Encoding in
        // setResponse.
        if(responseData == null || segmentSize < 0)
            throw new BadParameterException();

        m_responseEncoding = responseData;
        m_responseSegmentSize = segmentSize;
        
    }
    
    /**
     * Specifies the response encoding by name, together with a segment length (0 means no segmentation).
     *
     * @param responseData The name of a data encoding
     * @param segmentSize A segment length (for example 50)
     * @throws BadParameterException
     */
    public void setResponseDecoding(String responseData, int segmentSize)
            throws BadParameterException {
        if(responseData == null || responseData.length() == 0 || segmentSize < 0)
            throw new BadParameterException();

        m_responseEncodingName = responseData;
        m_responseSegmentSize = segmentSize;
    }

    /**
     * Allows registering a response decoder string as a template.
     *
     * @param data A byte array
     * @return An integer ID for the registered template
     * @throws LicensingException
     */
    public int addTemplate(byte[] data) throws LicensingException {
        // The template's engine handle is released on every path, whether or not it was stored.
        // The id is returned even when a template with that id was already registered.
        LicenseTemplate template = null;
        try {
            template = new LicenseTemplate(m_engine, m_licenseFile,
                    m_session, data);
            
            // Templates are matched by id, so the first one registered with a given id is the one
            // kept.
            if(getTemplate(template.getId()) == null) //guard against duplicates
                m_templates.add(template);
        }
        finally {
            if(template!=null && template.getHandle() != null)
                template.release();
        }
        return template.getId();
    }

    /**
     * Registers a response decoder file as a template.
     *
     * @param path A full path to a file
     * @return an ID that can be used to reference the template
     * @throws FlxException
     */
    public int addTemplate(String path) throws FlxException {
        if(path == null || path.length() == 0)
            throw new BadParameterException();

        // The file content is Base64-decoded before it is registered.
        return addTemplate(readTemplateFile(path));
    }

    /**
     * Allows registering one or more existing files as a template.
     *
     * @param directory The directory against which to apply the regex
     * @param regex Optional pattern against which to filter the files
     * @return The number of templates added.
     * @throws FlxException
     */
    public int addTemplate(String directory, final String regex) throws FlxException {
        if(directory == null || directory.length() == 0)
            throw new BadParameterException();
        // Without a regex every entry in the directory is tried. If the path is not a readable
        // directory, listFiles returns null and 0 is returned.
        File isDir = new File(directory);
        FilenameFilter filter = null;
        if(regex != null && regex.length() != 0) {
            filter = new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    // matches() needs the whole file name to match. For example, "tmpl.*" accepts
                    // "tmpl1.bin" but not "my_tmpl1.bin". An invalid regex throws
                    // PatternSyntaxException from listFiles.
                    Pattern pattern = Pattern.compile(regex);                 
                    Matcher m = pattern.matcher(name);
                    return m.matches();
                }
            };
        }
        File[] files = isDir.listFiles(filter);
        int templateCount = 0;
        if(files != null && files.length != 0) {
            for(File f : files) {
                // The first file that fails stops the loop. Templates added before it stay
                // registered, and the path is appended to the error message.
                try {
                    addTemplate(f.getAbsolutePath());
                    // Files whose template id was already stored are counted too.
                    templateCount++;
                }
                catch(FlxException fexc) {
                    throw new PublicLicensingException(fexc.getKey(), fexc.getDiagnosticMessage() + " Not a valid license template file: " + f.getAbsolutePath());
                }
            }
        }

        return templateCount;
    }


    /**
     * Clears any stored templates.
     */
    public void clearTemplates() {
        m_templates.clear();
    }
          
    /**
     * How may templates are stored.
     *
     * @return the number of stored templates
     */
    public int getTemplateCollectionSize() {        
        return m_templates.size();        
    }

    /**
     * Allows retrieving the template id of the specified template
     *
     * @param index The zero-based index of the templare, 0<=index<int templateCollectionSize.
     * @return The template ID for that template
     */
    public int getTemplateId(int index) {        
        // An index outside 0..size-1 throws IndexOutOfBoundsException from List.get.
        ILicenseTemplate template = m_templates.get(index);           
        return template.getId();        
    }

    /**
     * Allows retrieving a template based on the template ID
     *
     * @param id The template id
     * @return the template with that id, or null if none is stored
     */
    public ILicenseTemplate getTemplate(int id) {
        for(ILicenseTemplate temp : m_templates) {
            if(temp.getId()==id)
                return temp;
        }

        return null;
    }

    /**
     * Returns the collection of active license templates.
     * @return the collection as a List<ILicenseTemplate> object
     */
    public List<ILicenseTemplate> getTemplateCollection() {
        // This is the live internal list, so changes made by the caller change the stored
        // templates.
        return m_templates;
    }
    
    /**
     * Allows setting the response string, and initiates decoding of the response data.
     *
     * @param responseString The license response string
     * @throws FlxException
     */
    public void setResponse(String responseString) throws FlxException {
        if(responseString == null || responseString.length() == 0)
            throw new BadParameterException();

        // Order of precedence: an Encoding alone is used with its segment size, then a name,
        // otherwise BASE34 with no segmentation.
        if(m_responseEncoding != null && m_responseEncodingName == null)
            m_response = m_engine.decodeResponse(m_responseEncoding.toString(), m_responseSegmentSize, responseString);
        else if(m_responseEncodingName != null)
            m_response = m_engine.decodeResponse(m_responseEncodingName, m_responseSegmentSize, responseString);
        else
            m_response = m_engine.decodeResponse(Encoding.BASE34.toString(), 0, responseString);
    }

    /**
     * Allows adding a segment to the set of ordered response segments. The order is managed by the order in which the segment
     * is passed. Passing empty data or a segment shorter than the segment length indicates the completion of
     * the response, and prepares it for decoding. A segment longer than the segment length is rejected.
     * @param segmentData A response segment
     * @throws FlxException
     */
    public void addResponseSegment(String segmentData) throws FlxException {
        // The encoding is fixed as a name on the first call. It persists until resetResponse
        // clears it, so a later setResponseDecoding(Encoding) is not picked up before then.
        try {
            if(m_responseEncoding != null && m_responseEncodingName == null)
                m_responseEncodingName = m_responseEncoding.toString();

            if(m_responseEncoding == null && m_responseEncodingName == null) {
                m_responseEncodingName = Encoding.BASE34.toString(); //default
            }
            
            // Created on the first segment and reused across calls until a short or empty segment
            // completes the response.
            if(m_segmentedResponse == null && m_responseSegmentSize != 0) {                
                m_segmentedResponse = new SegmentedResponse(
                        m_engine,
                        m_responseEncodingName, m_responseSegmentSize);
            }
            
            // Example with size 50: a 50-character segment is appended, a 20-character or empty
            // one completes the response, and a 51-character one is rejected. With size 0, each
            // call decodes on its own and replaces the previous response.
            if(m_responseSegmentSize == 0) //no segmentation
                m_response = m_engine.decodeResponse(m_responseEncodingName, m_responseSegmentSize, segmentData);
            else if(segmentData == null || segmentData.length() == 0) {
                // Used when the last full segment already ended the data.
                m_response = m_segmentedResponse.finish(null);
               m_segmentedResponse = null;
            }
            else if(segmentData.length() < m_responseSegmentSize) {
                m_response = m_segmentedResponse.finish(segmentData);
                m_segmentedResponse = null;
            }
            else if(segmentData.length() == m_responseSegmentSize)
                m_segmentedResponse.addSegment(segmentData);
            else
                throw new PublicLicensingException("flxwErr.scSegment.size.mismatch", "Length of response data is greater than segment size");
        }
        catch(FlxException fex) {
            // Any failure drops the segments collected so far, so the next call starts a new
            // response. m_response keeps its earlier value.
            if(m_segmentedResponse != null && m_segmentedResponse.getHandle() != null) {
                m_segmentedResponse.release();
                m_segmentedResponse = null;
            }
            throw fex;
        }
    }

    /**
     * A response is stored until the reset is called. Subsequent accesses to the response without reseting the response may return stale results.
     */
    public void resetResponse() {
        // Release errors are ignored so that all the fields below are still cleared.
        if(m_segmentedResponse != null && m_segmentedResponse.getHandle().getValue() != 0) {
            try {
                m_segmentedResponse.release();
            } catch (LicensingException ex) {
                // release failure is ignored while resetting
            }
        }

        // After this, responses decode as BASE34 with no segmentation until a decoding is set
        // again.
        m_segmentedResponse = null;
        m_responseEncodingName = null;
        m_responseSegmentSize = 0;
        m_responseEncoding = null;
        m_response = null;
    }

    final byte[] getResponse() {
        return m_response;
    }

    // Reads a Base64-encoded template file
    private byte[] readTemplateFile(String path) throws FlxException  {
        try {
            FileInputStream fis = new FileInputStream(path);            
            return decodeBase64Stream(fis);
        } catch (FileNotFoundException fnfe) {
            throw new LicensingException("flxwErr.fileNotFound", path);
        }
    }

    private static byte[] decodeBase64Stream(InputStream fis) throws FlxException {
        Base64InputStream b64 = new Base64InputStream(fis);        
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The whole decoded file is collected in memory, read in 16 KB chunks.
            byte[] buf = new byte[16384];
            int numRead = 0;

                while ((numRead = b64.read(buf, 0, buf.length)) != -1) {
                    baos.write(buf, 0, numRead);
                }
            
            return baos.toByteArray();
        } catch (IOException ioe) {
            // Read errors surface as LicensingException with the "flxwErr.readingData" key.
            throw new LicensingException("flxwErr.readingData");
        }
    }

    public IShortCodeResponseData getResponseDetails() throws FlxException {
        ShortCodeResponse resp = null;
        try {
            // A response must first come from setResponse or from a completed segment sequence.
            if(m_response == null)
                throw new PublicLicensingException("flxwErr.public.licensing.exception", "", "Short code response not set or incomplete.");
            resp = new ShortCodeResponse(m_engine, m_licenseFile, m_response);
            return new ResponseDetails(resp);
        }
        finally {
            // The parsed response handle is released on every path, including when building
            // ResponseDetails fails.
            if(resp != null && resp.getHandle() != null)
                resp.release();
        }
    }

    /**
     * Raw bytes are stored as given, without any decoding, so the encoding settings do not apply.
     */
    public void setResponse(byte[] byteData) throws FlxException {
        if(byteData == null || byteData.length == 0)
            throw new BadParameterException();

        m_response = byteData;
    }
}
