package com.evbetro.plastic.core;

/**
 * Tells the command layer which cm executable to run.
 */
public interface IProviderInfo
{
    /**
     * This is asked again each time a shell starts, so the path is never cached.
     */
    String getCmExePath() throws PlasticException;
}
