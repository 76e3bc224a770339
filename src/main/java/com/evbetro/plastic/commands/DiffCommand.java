/*
 * Runs cm diff between two changeset specs on a shell the caller owns and turns each output line
 * into a DiffInfo, attaching the repository part of the destination spec so every item can later
 * give a full revision spec for download.
 */
package com.evbetro.plastic.commands;

import com.evbetro.plastic.commontypes.DiffInfo;
import com.evbetro.plastic.core.PlasticEphemeralShell;
import com.evbetro.plastic.core.PlasticException;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the items that differ between two changeset specs of one repository.
 */
public class DiffCommand
{
    public DiffCommand(String srcSpec, String dstSpec)
    {
        mSrcSpec = srcSpec;
        mDstSpec = dstSpec;
    }

    public List<DiffInfo> execute(PlasticEphemeralShell shell) throws PlasticException
    {
        // "cs:2@rep:demo@repserver:host:8087" gives "@rep:demo@repserver:host:8087".
        String repSpec = mDstSpec.substring(mDstSpec.indexOf('@'));
        List<DiffInfo> result = new ArrayList<DiffInfo>();
        for (String line : shell.execute("diff", mSrcSpec, mDstSpec).split("\n"))
        {
            // Empty output splits into a single empty string, which is skipped here.
            if (line.isEmpty())
                continue;
            // status, revision id, protection, item type, path
            String[] fields = line.split("\t", 5);
            // The limit of 5 keeps any tab inside a path in fields[4].
            result.add(new DiffInfo(fields[0], fields[1], fields[2],
                    "directory".equals(fields[3]), fields[4], repSpec));
        }
        return result;
    }

    private final String mSrcSpec;
    private final String mDstSpec;
}
