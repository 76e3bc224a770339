/*
 * Carries a workspace's client path from workspace setup to cm commands.
 */
package com.evbetro.plastic.commontypes;

public class WorkspaceInfo
{
    public WorkspaceInfo(String clientPath)
    {
        mClientPath = clientPath;
    }

    public String getClientPath()
    {
        return mClientPath;
    }

    private final String mClientPath;
}
