/*
 * Fetches many revisions with one cm getfile command on the caller's shell; its output is ignored
 * and failures come back as PlasticException.
 */
package com.evbetro.plastic.commands;

import com.evbetro.plastic.core.PlasticEphemeralShell;
import com.evbetro.plastic.core.PlasticException;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads revisions in one command; each spec is "<revision spec>;<destination path>".
 */
public class GetFileCommand
{
    public GetFileCommand(List<String> specs)
    {
        mSpecs = specs;
    }

    public void execute(PlasticEphemeralShell shell) throws PlasticException
    {
        // Copying keeps the stored list free of the inserted command name.
        List<String> args = new ArrayList<String>(mSpecs);
        args.add(0, "getfile");
        shell.execute(args.toArray(new String[args.size()]));
    }

    private final List<String> mSpecs;
}
