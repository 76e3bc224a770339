package com.evbetro.plastic.commontypes;

/**
 * One item that differs between two changesets, as cm diff lists it.
 */
public class DiffInfo
{
    /**
     * The status cm diff gives a deleted item. PlasticPatchBuilder compares getStatus() with it.
     */
    public static final String DELETED = "D";

    /**
     * @param repSpec "@rep:<repository>@repserver:<server>", appended to the revision id to make
     * the full revision spec.
     */
    public DiffInfo(String status, String revId, String fsProtection, boolean isDirectory,
                    String path, String repSpec)
    {
        mStatus = status;
        mRevId = revId;
        mFsProtection = fsProtection;
        mIsDirectory = isDirectory;
        mPath = path;
        mRepSpec = repSpec;
    }

    public String getStatus()
    {
        return mStatus;
    }

    public String getRevId()
    {
        return mRevId;
    }

    public String getFullRevSpec()
    {
        return mRevId + mRepSpec;
    }

    public String getFsProtection()
    {
        return mFsProtection;
    }

    public boolean isDirectory()
    {
        return mIsDirectory;
    }

    public String getPath()
    {
        return mPath;
    }

    private final String mStatus;
    private final String mRevId;
    private final String mFsProtection;
    private final boolean mIsDirectory;
    private final String mPath;
    private final String mRepSpec;
}
