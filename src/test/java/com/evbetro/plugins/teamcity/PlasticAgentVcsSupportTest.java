/*
 * Checks agent-side checkout end to end through the update policy named in the plug-in's
 * registration file. Repositories live under CM_REPOS as <repository>/<changeset>/<path>, and
 * since those files stay between tests, each test uses its own repository name.
 */
package com.evbetro.plugins.teamcity;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import jetbrains.buildServer.ExampleHost;
import jetbrains.buildServer.agent.vcs.UpdateByCheckoutRules2;
import jetbrains.buildServer.vcs.CheckoutRules;
import jetbrains.buildServer.vcs.VcsException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * Runs against the cm stand-in in stubs/, with CM_REPOS set by Surefire.
 */
public class PlasticAgentVcsSupportTest
{
    /**
     * Gives each test a new folder, removed afterwards, so both tests can create "wk".
     */
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    @Test
    public void checkoutLoadsChangesetsOutsideCloakedPaths() throws Exception
    {
        write("checkout/1/README", "one");
        write("checkout/1/src/a.txt", "a");
        write("checkout/1/src/gen/g.txt", "g");
        write("checkout/2/README", "two");
        write("checkout/2/src/gen/g.txt", "g");
        File wk = mTmp.newFolder("wk");
        File cloakedConf = new File(wk, "cloaked.conf");

        // Excluding src/gen cloaks it: the directory is not loaded and cloaked.conf holds
        // "/src/gen", rooted with a slash.
        checkout("checkout", "1", wk, "-:src/gen");
        assertEquals("one", read(new File(wk, "README")));
        assertTrue(new File(wk, "src/a.txt").exists());
        assertFalse(new File(wk, "src/gen").exists());
        assertEquals(Collections.singletonList("/src/gen"), Files.readAllLines(cloakedConf.toPath()));

        // With no rules the cloak is lifted: cloaked.conf goes, src/gen is loaded, and src/a.txt,
        // absent from changeset 2, is removed.
        checkout("checkout", "2", wk, "");
        assertEquals("two", read(new File(wk, "README")));
        assertFalse(new File(wk, "src/a.txt").exists());
        assertEquals("g", read(new File(wk, "src/gen/g.txt")));
        assertFalse(cloakedConf.exists());
    }

    @Test
    public void checkoutRulesAndErrors() throws Exception
    {
        write("rules/1/lib/l.txt", "l");
        File wk = mTmp.newFolder("wk");

        // These include rules yield the single negated entry "!/lib"; "+:." adds no line of its
        // own.
        checkout("rules", "1", wk, "+:lib\n+:.");
        assertEquals(Collections.singletonList("!/lib"),
                Files.readAllLines(new File(wk, "cloaked.conf").toPath()));

        try
        {
            // Mapping a path to another location is refused with a message that names
            // path-mapping.
            checkout("rules", "1", wk, "+:a=>b");
            fail("a path-mapping rule was accepted");
        }
        catch (VcsException e)
        {
            assertTrue(e.getMessage().contains("path-mapping"));
        }

        try
        {
            checkout("rules", "9", wk, "");
            fail("an unknown changeset was checked out");
        }
        catch (VcsException e)
        {
            // cm's message for a missing changeset is kept whole behind the checkout prefix naming
            // the target version.
            assertEquals("Error performing agent-side checkout to 9: "
                    + "The changeset '9' does not exist in repository 'rules'.", e.getMessage());
        }
    }

    /**
     * Writes a file of a changeset under CM_REPOS, e.g. "rep/1/src/a.txt".
     */
    static File write(String path, String content) throws IOException
    {
        // With CM_REPOS unset, getenv gives null and the path resolves against the working
        // directory instead.
        File file = new File(System.getenv("CM_REPOS"), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(File file) throws IOException
    {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void checkout(String repository, String changeset, File dir, String rules)
            throws Exception
    {
        // As the agent does: the bean from the registration file, then its update policy.
        UpdateByCheckoutRules2 policy =
                (UpdateByCheckoutRules2) ExampleHost.loadAgentPlugin().getUpdatePolicy();
        // No running build and no clean checkout are passed; the root points at server
        // localhost:8087.
        policy.updateSources(ExampleHost.root("localhost:8087", repository),
                new CheckoutRules(rules), changeset, dir, null, false);
    }
}
