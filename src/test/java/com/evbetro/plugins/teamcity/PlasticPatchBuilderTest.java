/*
 * Checks a patch built between two changesets through the printing builder, which records one line
 * per call, and that downloads leave no "rev_" temp files; a second test feeds symlinked downloads
 * straight to ChangedFilePatchBuilder.
 */
package com.evbetro.plugins.teamcity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jetbrains.buildServer.ExampleHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static com.evbetro.plugins.teamcity.PlasticAgentVcsSupportTest.write;
import static org.junit.Assert.*;

public class PlasticPatchBuilderTest
{
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    @Test
    public void patchCarriesChangesBetweenChangesets() throws Exception
    {
        write("patch/1/a.txt", "old");
        write("patch/1/gone.txt", "x");
        write("patch/2/a.txt", "new");
        // The executable bit turns into mode "ugo+x" in the patch; a.txt, without it, gets
        // "ugo-x".
        write("patch/2/run.sh", "#!/bin/sh").setExecutable(true);
        new File(System.getenv("CM_REPOS"), "patch/2/docs").mkdirs();
        // Snapshot of "rev_" files in the temp directory; the same list afterwards shows the
        // downloads were removed.
        List<String> tempFilesBefore = revTempFiles();
        List<String> calls = new ArrayList<String>();

        // Loading the plug-in hands the cm path to the command layer.
        ExampleHost.loadAgentPlugin();
        PlasticPatchBuilder.buildPatch(ExampleHost.root("localhost:8087", "patch"), "1", "2",
                ExampleHost.printingBuilder(calls::add));

        // Content changes come last because buildPatch adds them only after the diff loop and the
        // download; 3 and 9 are the byte lengths of "new" and "#!/bin/sh".
        assertEquals(Arrays.asList(
                "create directory docs",
                "delete gone.txt",
                "change a.txt ugo-x 3 new",
                "change run.sh ugo+x 9 #!/bin/sh"), calls);
        assertEquals(tempFilesBefore, revTempFiles());
    }

    @Test
    public void symlinkedDownloadsNeedAReachableTarget() throws Exception
    {
        File target = mTmp.newFile("target");
        Files.write(target.toPath(), "in".getBytes());
        File reachable = new File(mTmp.getRoot(), "reachable");
        File dangling = new File(mTmp.getRoot(), "dangling");
        Files.createSymbolicLink(reachable.toPath(), target.toPath());
        Files.createSymbolicLink(dangling.toPath(), new File(mTmp.getRoot(), "missing").toPath());
        ChangedFilePatchBuilder changedFiles = new ChangedFilePatchBuilder();
        // The dangling link goes first, so the reachable one must still be handled after it is
        // skipped.
        for (File link : new File[] { dangling, reachable })
        {
            ChangedFileInPatch change = new ChangedFileInPatch("rw-r--r--", new File(link.getName()));
            change.setDownloadedFile(link);
            changedFiles.addChangedFile(change);
        }
        List<String> calls = new ArrayList<String>();

        changedFiles.addChangesToBuilder(ExampleHost.printingBuilder(calls::add));

        // Mode "rw-r--r--" prints as "ugo-x", 2 is the length of "in", and the path is just the
        // link's name.
        assertEquals(Arrays.asList("change reachable ugo-x 2 in"), calls);
        // NOFOLLOW_LINKS tests the links themselves; followed, the dangling one would look absent
        // even if still present.
        assertFalse(Files.exists(dangling.toPath(), LinkOption.NOFOLLOW_LINKS));
        assertFalse(Files.exists(reachable.toPath(), LinkOption.NOFOLLOW_LINKS));
    }

    private static List<String> revTempFiles()
    {
        List<String> names = new ArrayList<String>();
        for (String name : new File(System.getProperty("java.io.tmpdir")).list())
        {
            if (name.startsWith("rev_"))
                names.add(name);
        }
        return names;
    }
}
