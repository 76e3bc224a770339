package com.evbetro.plugins.teamcity;

import com.evbetro.plastic.commands.DiffCommand;
import com.evbetro.plastic.commontypes.DiffInfo;
import com.evbetro.plastic.core.PlasticEphemeralShell;
import com.evbetro.plastic.core.PlasticException;

import java.io.File;
import java.io.IOException;

import jetbrains.buildServer.vcs.VcsException;
import jetbrains.buildServer.vcs.VcsRoot;
import jetbrains.buildServer.vcs.patches.PatchBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * Turns the differences between two changesets of a VCS root into a TeamCity patch.
 */
public class PlasticPatchBuilder
{
    /**
     * "cs:<version>@rep:<repository>@repserver:<server>" from the root's properties.
     */
    @NotNull
    public static String buildChangesetSpec(@NotNull VcsRoot root, @NotNull String version)
    {
        // Server "host:8087", repository "demo" and version "2" give
        // "cs:2@rep:demo@repserver:host:8087". A missing property appears as "null".
        return String.format("cs:%s@rep:%s@repserver:%s", version,
                root.getProperty(Constants.REPOSITORY), root.getProperty(Constants.SERVER));
    }

    /**
     * Fills the builder with the changes from fromVersion to toVersion; from "0" gives the whole
     * tree.
     */
    public static void buildPatch(@NotNull VcsRoot root, @NotNull String fromVersion,
                                  @NotNull String toVersion, @NotNull PatchBuilder builder)
            throws IOException, VcsException
    {
        // buildShell has already logged the cause, so only a generic message goes into the
        // VcsException.
        PlasticEphemeralShell shell = ShellBuilder.buildShell();
        if (shell == null)
            throw new VcsException("Unable to open a Plastic SCM shell");

        // This is created before the try so the finally block can clean its temp files.
        ChangedFilePatchBuilder changedFiles = new ChangedFilePatchBuilder();
        try
        {
            DiffCommand diff = new DiffCommand(
                    buildChangesetSpec(root, fromVersion), buildChangesetSpec(root, toVersion));
            for (DiffInfo item : diff.execute(shell))
            {
                File file = new File(item.getPath());
                // Deletion is tested first, so a deleted directory goes to deleteDirectory and
                // never to createDirectory. Deletes keep empty parent directories.
                if (DiffInfo.DELETED.equals(item.getStatus()) && item.isDirectory())
                    builder.deleteDirectory(file, false);
                else if (DiffInfo.DELETED.equals(item.getStatus()))
                    builder.deleteFile(file, false);
                else if (item.isDirectory())
                    builder.createDirectory(file);
                else
                    changedFiles.addChangedFile(new ChangedFileInPatch(item, file));
            }

            // File contents are fetched with one command, then streamed into the patch.
            changedFiles.downloadFiles(shell);
            // File changes reach the builder only after the loop, so they follow every directory
            // operation and deletion.
            changedFiles.addChangesToBuilder(builder);
        }
        catch (PlasticException e)
        {
            // Only PlasticException is wrapped here. An IOException from the builder propagates
            // unchanged.
            throw new VcsException(String.format("Error building patch from %s to %s: %s",
                    fromVersion, toVersion, e.getMessage()), e);
        }
        finally
        {
            // Temp files left by a failure are removed; after success there are none left.
            changedFiles.clean();
            // The shell is closed on every path, including after a failure.
            shell.close();
        }
    }
}
