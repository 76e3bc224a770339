package com.evbetro.plastic.core;

/**
 * Holds the provider that names the cm executable for every command.
 */
public class EnvironmentManager
{
    public static void initialize(IProviderInfo providerInfo)
    {
        mProviderInfo = providerInfo;
    }

    /**
     * initialize must run first, or this throws NullPointerException on the unset provider.
     */
    static String getCmExePath() throws PlasticException
    {
        return mProviderInfo.getCmExePath();
    }

    private static IProviderInfo mProviderInfo;
}
