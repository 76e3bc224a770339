/*
 * Holds one changed file bound for a patch: its revision spec and id, its file-system protection
 * string, the path it takes in the patch, and the temporary file its content is later downloaded
 * into.
 */
package com.evbetro.plugins.teamcity;

import com.evbetro.plastic.commontypes.DiffInfo;

import java.io.File;

import org.jetbrains.annotations.NotNull;

class ChangedFileInPatch
{
    ChangedFileInPatch(
        @NotNull DiffInfo change,
        @NotNull File virtualFile)
    {
        // The full revision spec gets a "revid:" prefix, and ChangedFilePatchBuilder.downloadFiles
        // joins it with the temp file path into one "spec;path" entry.
        mRevSpec = "revid:" + change.getFullRevSpec();
        mFsProtection = change.getFsProtection();
        mRevId = change.getRevId();
        mVirtualFile = virtualFile;
    }

    ChangedFileInPatch(
        @NotNull String fsProtection,
        @NotNull File virtualFile)
    {
        // This form carries no revision, so getRevSpec and getRevId return null and only the
        // protection and patch path are set.
        mRevSpec = null;
        mFsProtection = fsProtection;
        mRevId = null;
        mVirtualFile = virtualFile;
    }

    String getRevSpec()
    {
        return mRevSpec;
    }

    String getFsProtection()
    {
        return mFsProtection;
    }

    String getRevId()
    {
        return mRevId;
    }

    File getVirtualFile()
    {
        return mVirtualFile;
    }

    File getDownloadedFile()
    {
        return mDownloadedFile;
    }

    void setDownloadedFile(@NotNull File downloadedFile)
    {
        mDownloadedFile = downloadedFile;
    }

    private final String mRevSpec;
    private final String mFsProtection;
    private final String mRevId;
    private final File mVirtualFile;
    private File mDownloadedFile;
}
