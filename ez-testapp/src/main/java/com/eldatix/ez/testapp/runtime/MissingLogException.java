package com.eldatix.ez.testapp.runtime;

/**
 * Thrown when the log folder could not be created.
 */
public class MissingLogException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * create a checked exception
     * 
     * @param logException
     *            the error message for the exception
     */
    public MissingLogException(String logException)
    {
        // Carries only a message and no cause, so the folder path must be part of the text.
        super(logException);
    }
}
