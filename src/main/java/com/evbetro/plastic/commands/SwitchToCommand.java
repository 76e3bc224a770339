package com.evbetro.plastic.commands;

import com.evbetro.plastic.commontypes.WorkspaceInfo;
import com.evbetro.plastic.core.PlasticEphemeralShell;
import com.evbetro.plastic.core.PlasticException;

/**
 * Loads the spec's changeset into the workspace, leaving out what its cloaked.conf cloaks.
 */
public class SwitchToCommand
{
    public SwitchToCommand(WorkspaceInfo wkInfo, String spec)
    {
        mWkInfo = wkInfo;
        mSpec = spec;
    }

    public void execute() throws PlasticException
    {
        // Runs on a shell opened and closed for this call alone. A non-zero exit code ends as a
        // PlasticException.
        PlasticEphemeralShell.run("switch", mWkInfo.getClientPath(), mSpec);
    }

    private final WorkspaceInfo mWkInfo;
    private final String mSpec;
}
