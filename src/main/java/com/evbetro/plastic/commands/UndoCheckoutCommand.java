package com.evbetro.plastic.commands;

import com.evbetro.plastic.core.PlasticEphemeralShell;
import com.evbetro.plastic.core.PlasticException;

public class UndoCheckoutCommand
{
    /**
     * Restores the files of the changeset loaded in the workspace at clientPath.
     */
    public static void undoAllChanges(String clientPath) throws PlasticException
    {
        // Uses its own short-lived shell. cm's output becomes the exception message on failure.
        PlasticEphemeralShell.run("undo", clientPath);
    }
}
