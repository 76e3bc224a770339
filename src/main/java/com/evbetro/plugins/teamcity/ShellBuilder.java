package com.evbetro.plugins.teamcity;

import com.evbetro.plastic.core.PlasticEphemeralShell;
import com.evbetro.plastic.core.PlasticException;

import jetbrains.buildServer.log.Loggers;

class ShellBuilder
{
    /**
     * Opens a cm shell; logs and returns null when it cannot.
     */
    static PlasticEphemeralShell buildShell()
    {
        try
        {
            return new PlasticEphemeralShell();
        }
        catch (PlasticException e)
        {
            Loggers.VCS.error("Unable to open a Plastic SCM shell: " + e.getMessage(), e);
            // Callers must check for null. The PlasticException reaches only the log, not the
            // caller.
            return null;
        }
    }
}
