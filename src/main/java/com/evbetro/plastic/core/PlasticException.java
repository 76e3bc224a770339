package com.evbetro.plastic.core;

/**
 * A cm command that failed; the message is cm's own.
 */
public class PlasticException extends Exception
{
    public PlasticException(String message)
    {
        super(message);
    }

    /**
     * Used when starting or reading cm fails. The cause keeps the IOException.
     */
    public PlasticException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
