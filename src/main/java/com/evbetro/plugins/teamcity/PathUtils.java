package com.evbetro.plugins.teamcity;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Locale;

import jetbrains.buildServer.log.Loggers;

import org.jetbrains.annotations.NotNull;

/**
 * Path helpers that treat a path as containing a symlink when its canonical and absolute forms
 * differ.
 */
class PathUtils
{
    /**
     * @param file the file whose canonical path will be calculated.
     * @return the canonical path of a file if it doesn't contain symlinks, the symlink path otherwise.
     * Note that symlinks are not supported in Windows.
     */
    @NotNull
    static String getCanonicalPath(@NotNull File file)
    {
     /* on Unix, if this object denotes a symbolic link, then the canonical
        form of the file it denotes must be a different pathname that denotes the same file system object
      (note that this is not true for Windows*/
        String ret;
        // Any failure falls back to the absolute path, so a string is always returned.
        try
        {
            // Paths that run through a symlink keep their unresolved absolute form, so the link's
            // own location is kept.
            if (isFileInSymlinkContained(file))
            {
                String absolutePath = file.getAbsolutePath();
                Loggers.VCS.info("Symlink detected; returning symlink path: " + absolutePath);
                return absolutePath;
            }
            ret = file.getCanonicalPath();
        }
        catch (Exception ex)
        {
            ret = file.getAbsolutePath();
        }
        return ret;
    }

    /**
     * Always false on Windows; on other systems any link along the path makes it true.
     */
    static boolean isFileInSymlinkContained(@NotNull File file) throws IOException
    {
        if (isWindows())
        {
            // On Windows, symlinks are currently not supported
            return false;
        }
        else
        {
            // On unix canonicalPath must return the symlink if there is one in path
            File fileInAbsoluteDir = getFileInAbsoluteDir(file);
            // Comparing against the absolute form detects a link anywhere on the path, including
            // the final name.
            return !fileInAbsoluteDir.getCanonicalFile().equals(fileInAbsoluteDir.getAbsoluteFile());
        }
    }

    /**
     * exists() follows links, so a link whose target is missing reports false while its name is
     * still listed in the directory.
     */
    static boolean isDanglingSymbolicLink(File file) throws IOException
    {
        File parent = file.getParentFile();
        File target = new File(parent, file.getName());
        if (target.exists())
            return false;

        final String localName = target.getName();
        String[] children = parent.list(new FilenameFilter()
        {
            @Override
            public boolean accept(File dir, String name)
            {
                return localName.equals(name);
            }
        });

        // list returns null when the parent cannot be listed; that counts as not dangling.
        return children != null && children.length > 0;
    }

    private static File getFileInAbsoluteDir(File file)
    {
        // A bare name with no parent is returned unchanged.
        if (file.getParent() == null)
            return file;

        File absoluteDir = file.getParentFile().getAbsoluteFile();
        return new File(absoluteDir, file.getName());
    }

    private static boolean isWindows()
    {
        try
        {
            // Locale.ENGLISH keeps lowercasing independent of the default locale, e.g. the Turkish
            // dotless i.
            return (System.getProperty("os.name").toLowerCase(Locale.ENGLISH).startsWith("windows"));
        }
        catch (SecurityException ex)
        {
            // If the property cannot be read, the system is treated as non-Windows, so the symlink
            // checks still run.
            return false;
        }
    }
}
