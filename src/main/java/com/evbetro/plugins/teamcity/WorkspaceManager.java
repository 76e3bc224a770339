package com.evbetro.plugins.teamcity;

import com.evbetro.plastic.commontypes.WorkspaceInfo;
import com.evbetro.plastic.core.PlasticEphemeralShell;
import com.evbetro.plastic.core.PlasticException;

import java.io.File;

import jetbrains.buildServer.log.Loggers;
import jetbrains.buildServer.vcs.VcsRoot;

import org.jetbrains.annotations.NotNull;

class WorkspaceManager
{
    /**
     * Finds the workspace at the directory, or creates one there bound to the root's repository
     * and server.
     */
    @NotNull
    static WorkspaceInfo ensureWorkspaceExists(@NotNull VcsRoot root, @NotNull File dir,
                                               @NotNull PlasticEphemeralShell shell)
            throws PlasticException
    {
        // The same path string is used for the lookup, for mkwk, and in the returned
        // WorkspaceInfo.
        String path = PathUtils.getCanonicalPath(dir);
        // cm prints nothing when the path is in no workspace.
        if (shell.execute("getworkspacefrompath", path).trim().isEmpty())
        {
            Loggers.VCS.info("Creating a workspace in " + path);
            // The workspace is named after the directory. The repository argument looks like
            // "demo@host:8087".
            shell.execute("mkwk", dir.getName(), path,
                    root.getProperty(Constants.REPOSITORY) + "@" + root.getProperty(Constants.SERVER));
        }
        return new WorkspaceInfo(path);
    }
}
