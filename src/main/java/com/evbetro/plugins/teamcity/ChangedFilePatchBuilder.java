/*
 * Gathers changed files, downloads all their revisions into temporary files with one Plastic
 * command, then feeds each file to a TeamCity PatchBuilder. Callers add files with addChangedFile,
 * call downloadFiles once with a shell, then addChangesToBuilder. Each temp file is deleted once
 * it has been handled for the patch, and clean deletes them otherwise. Files under a symlink whose
 * target can't be opened are left out of the patch with a warning.
 */
package com.evbetro.plugins.teamcity;

import com.evbetro.plastic.commands.GetFileCommand;
import com.evbetro.plastic.core.PlasticEphemeralShell;
import com.evbetro.plastic.core.PlasticException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jetbrains.buildServer.log.Loggers;
import jetbrains.buildServer.util.FileUtil;
import jetbrains.buildServer.vcs.VcsException;
import jetbrains.buildServer.vcs.patches.PatchBuilder;

import org.jetbrains.annotations.NotNull;

class ChangedFilePatchBuilder
{
    void addChangedFile(
        @NotNull ChangedFileInPatch change)
    {
        mChanges.add(change);
    }

    void downloadFiles(
        @NotNull PlasticEphemeralShell shell)
        throws PlasticException, IOException
    {
        if (mChanges.size() == 0)
            return;

        try
        {
            List<String> specs = new ArrayList<String>(mChanges.size());
            for (ChangedFileInPatch change : mChanges)
            {
                // Each revision gets its own temp file whose name starts with "rev_" plus the
                // revision id, and it is stored on the change before the download so the later
                // steps can find it.
                File tmpFileData = FileUtil.createTempFile("rev_"+change.getRevId(),
                                                           null);
                change.setDownloadedFile(tmpFileData);

                // Each spec pairs the revision spec and the canonical temp path with a semicolon,
                // so for revision id 42 it reads "revid:<full spec>;/tmp/rev_42...", and all specs
                // go to a single GetFileCommand.
                specs.add(String.format("%s;%s", change.getRevSpec(), tmpFileData.getCanonicalPath()));
            }

            GetFileCommand cmd = new GetFileCommand(specs);
            cmd.execute(shell);
        }
        catch (Exception ex)
        {
            String msg = "Unable to download changed files: " + ex.getMessage();
            Loggers.VCS.error(msg, ex);
            // The failure is logged with its message and rethrown unchanged, so callers still
            // receive the original PlasticException or IOException.
            throw ex;
        }
    }

    void addChangesToBuilder(
        @NotNull PatchBuilder builder)
        throws IOException, VcsException
    {
        if (mChanges.size() == 0)
            return;

        for (ChangedFileInPatch change : mChanges)
        {
            FileInputStream dataFileStream = null;
            try
            {
                // Files under a symlink whose target can't be opened are skipped, and the finally
                // block still deletes their temp file.
                if (!isSymlinkReachable(change.getDownloadedFile()))
                    continue;

                dataFileStream = new FileInputStream(change.getDownloadedFile());

                // The executable bit follows the Plastic protection string: any "x" in it gives
                // ugo+x, otherwise ugo-x clears it for user, group and others.
                String filePermissions = "ugo-x";
                if (change.getFsProtection().contains("x"))
                    filePermissions = "ugo+x";

                builder.changeOrCreateBinaryFile(change.getVirtualFile(),
                        filePermissions,
                        dataFileStream,
                        change.getDownloadedFile().length());
            }
            catch (FileNotFoundException e)
            {
                // A missing file whose name is still listed in its directory is taken as a symlink
                // with a missing target, so it is only logged and left out, while any other
                // missing file rethrows.
                if (PathUtils.isDanglingSymbolicLink(change.getDownloadedFile()))
                {
                    Loggers.VCS.info("The file " + change.getDownloadedFile().getAbsolutePath() +
                                     " doesn't exist; is it a symlink whose target don't exist?");
                }
                else
                    throw e;
            }
            finally
            {
                // The stream is closed before the delete, and the delete runs whether the file was
                // added, skipped or failed.
                if (dataFileStream != null)
                    dataFileStream.close();

                // once used, delete immediately
                change.getDownloadedFile().delete();
            }
        }
    }

    void clean()
    {
        for (ChangedFileInPatch change : mChanges)
            change.getDownloadedFile().delete();
    }

    private boolean isSymlinkReachable(@NotNull File file)
            throws IOException
    {
        String UNREACHABLE_SYMLINK = "The symbolic link target is not reachable; for security, " +
                "this item won't be added to the patch. This could imply a problem in the build if it depends on" +
                " this target to run a build executable. Symlink path: %s; target path: %s";
        String PROTECTED_SYMLINK = "The TeamCity process has not permissions to access the target of the" +
                " symbolic link; for security, this item won't be added to the patch. This could imply a " +
                "problem in the build if it depends on this target to run a build executable. " +
                "Symlink path: %s; target path: %s";

        // A path with no symlink in it counts as reachable without opening anything.
        if (!PathUtils.isFileInSymlinkContained(file))
        {
            return true;
        }

        FileInputStream is = null;
        try
        {
            // Opening the canonical path follows the link: a FileNotFoundException means the
            // target is absent or unreadable, and a SecurityException means the process is denied
            // access.
            String targetPath = file.getCanonicalPath();
            is = new FileInputStream(new File(targetPath));
            return true;
        }
        catch (FileNotFoundException ex)
        {
            Loggers.VCS.warn(String.format(UNREACHABLE_SYMLINK,
                    file.getAbsolutePath(), file.getCanonicalPath()));
            return false;
        }
        catch (SecurityException ex)
        {
            Loggers.VCS.warn(String.format(PROTECTED_SYMLINK,
                    file.getAbsolutePath(), file.getCanonicalPath()));
            return false;
        }
        finally
        {
            if (is != null)
                is.close();
        }
    }

    private List<ChangedFileInPatch> mChanges = new ArrayList<ChangedFileInPatch>();
}
