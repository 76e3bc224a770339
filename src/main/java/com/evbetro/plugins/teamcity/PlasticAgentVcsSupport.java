/*
 * Performs agent-side checkout for Plastic SCM roots in TeamCity. updateSources opens an ephemeral
 * Plastic shell, makes sure a workspace exists in the checkout directory, undoes local changes,
 * rewrites the workspace's cloaked.conf from the build's checkout rules, then switches the
 * workspace to the changeset for the requested version. The shell is closed whatever happens, and
 * Plastic errors reach TeamCity as a VcsException. The class serves as its own update policy and
 * supplies the cm executable name.
 */
package com.evbetro.plugins.teamcity;

import com.evbetro.plastic.commands.SwitchToCommand;
import com.evbetro.plastic.commands.UndoCheckoutCommand;
import com.evbetro.plastic.commontypes.WorkspaceInfo;
import com.evbetro.plastic.core.EnvironmentManager;
import com.evbetro.plastic.core.IProviderInfo;
import com.evbetro.plastic.core.PlasticEphemeralShell;
import com.evbetro.plastic.core.PlasticException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import jetbrains.buildServer.agent.AgentRunningBuild;
import jetbrains.buildServer.agent.vcs.AgentVcsSupport;
import jetbrains.buildServer.agent.vcs.UpdateByCheckoutRules2;
import jetbrains.buildServer.agent.vcs.UpdatePolicy;
import jetbrains.buildServer.log.Loggers;
import jetbrains.buildServer.vcs.CheckoutRules;
import jetbrains.buildServer.vcs.FileRule;
import jetbrains.buildServer.vcs.IncludeRule;
import jetbrains.buildServer.vcs.VcsException;
import jetbrains.buildServer.vcs.VcsRoot;

import org.jetbrains.annotations.NotNull;

/**
 * Running on build agent
 */
public class PlasticAgentVcsSupport
        extends AgentVcsSupport
        implements UpdateByCheckoutRules2, IProviderInfo
{
    public PlasticAgentVcsSupport()
    {
        // Hands this instance to EnvironmentManager as its IProviderInfo, the interface
        // getCmExePath implements.
        EnvironmentManager.initialize(this);
    }

    @NotNull
    @Override
    public String getName()
    {
        return Constants.VCS_NAME;
    }

    @NotNull
    public UpdatePolicy getUpdatePolicy()
    {
        // The class implements UpdateByCheckoutRules2 itself, so it is returned as its own update
        // policy.
        return this;
    }

    @Override
    public void
    updateSources(@NotNull VcsRoot root, @NotNull CheckoutRules rules,
                  @NotNull String toVersion, @NotNull File checkoutDirectory,
                  @NotNull AgentRunningBuild build, boolean cleanCheckoutRequested)
            throws VcsException
    {
        PlasticEphemeralShell shell = ShellBuilder.buildShell();
        // Without a shell no command can run, so the checkout fails at once.
        if (shell == null)
            throw new VcsException("Unable to open a Plastic SCM shell");

        try
        {
            WorkspaceInfo wkInfo =
                    WorkspaceManager.ensureWorkspaceExists(root, checkoutDirectory, shell);

            // Local changes are undone before the switch, so the workspace is updated from its
            // repository content rather than from leftover edits.
            undoChanges(wkInfo);

            // The rules are rewritten before the switch so the update runs with this build's
            // checkout rules.
            processCheckoutRules(getCloakedConfPath(wkInfo.getClientPath()), rules);

            updateWorkspaceToVersion(wkInfo, PlasticPatchBuilder.buildChangesetSpec(root, toVersion));
        }
        catch (PlasticException e)
        {
            String message = String.format("Error performing agent-side checkout to %s: %s",
                    toVersion, e.getMessage());
            Loggers.VCS.error(message);
            throw new VcsException(message, e);
        }
        finally
        {
            // Runs after both success and failure, so the shell is never left open.
            shell.close();
        }
    }

    private static final String CLOAKED_CONF = "cloaked.conf";

    private void undoChanges(@NotNull WorkspaceInfo wkInfo)
            throws PlasticException
    {
        Loggers.VCS.debug("Restoring changed files");
        UndoCheckoutCommand.undoAllChanges(wkInfo.getClientPath());
    }

    private void updateWorkspaceToVersion(@NotNull WorkspaceInfo wkInfo,
                                          @NotNull String toVersion)
            throws PlasticException
    {
        Loggers.VCS.debug("Switching workspace to " + toVersion);
        SwitchToCommand switchCommand = new SwitchToCommand(wkInfo, toVersion);
        switchCommand.execute();
    }

    @NotNull
    public String getCmExePath()
            throws PlasticException
    {
        // Returns the bare name "cm" rather than a full path.
        return Constants.CM_EXE_PATH;
    }

    private void processCheckoutRules(@NotNull Path cloakedConfPath,
                                      @NotNull CheckoutRules checkoutRules) throws VcsException
    {
        Loggers.VCS.debug("Processing checkout rules");

        // The old file is removed first, so a build with no checkout rules leaves no cloaked.conf
        // behind from an earlier build.
        deleteCloakedConf(cloakedConfPath);

        List<String> lines = buildCloakedRules(
                checkoutRules.getExcludeRules(),
                checkoutRules.getIncludeRules());

        if (lines.size() == 0)
            return;

        writeCloakedConf(cloakedConfPath, lines);
    }

    @NotNull
    private Path getCloakedConfPath(@NotNull String wkPath)
    {
        return new File(wkPath, CLOAKED_CONF).toPath();
    }

    private void deleteCloakedConf(@NotNull Path cloakedConfPath)
    {
        // remove the old rules before the new ones are written
        File cloakedConf = new File(cloakedConfPath.toUri());
        if (!cloakedConf.exists())
            return;

        cloakedConf.delete();
    }

    @NotNull
    private List<String> buildCloakedRules(
            @NotNull List<FileRule> excludeRules,
            @NotNull List<IncludeRule> includeRules) throws VcsException
    {
        List<String> lines = new ArrayList<String>();

        // With no rules at all, the list stays empty and processCheckoutRules writes no file.
        if (includeRules.size() == 0 && excludeRules.size() == 0)
            return lines;

        for (FileRule rule : excludeRules)
        {
            // Each exclude rule becomes a rooted line, so excluding "docs/tmp" writes "/docs/tmp".
            lines.add("/" + rule.getFrom());
        }

        for (IncludeRule includeRule : includeRules)
        {
            // Include rules become lines prefixed with "!", so "src" gives "!/src", and a root
            // inclusion yields null and is dropped.
            String rule = buildIncludeRule(includeRule);
            if (rule != null)
                lines.add(rule);
        }

        return lines;
    }

    private String buildIncludeRule(@NotNull IncludeRule includeRule)
            throws VcsException
    {
        String from = includeRule.getFrom().trim();
        // A rule on the workspace root, either "" or ".", produces no line.
        if ("".equals(from) || ".".equals(from))
        {
            Loggers.VCS.debug("Ignoring workspace root inclusion");
            return null;
        }

        String to = includeRule.getTo().trim();
        // Only identity mappings are accepted: "+:src=>src" passes, but "+:src=>lib" fails the
        // checkout.
        if (!from.equals(to))
        {
            throw new VcsException(
                    "Plastic SCM plugin does not currently support agent side" +
                            " path-mapping checkout rules.");
        }
        return ("!/" + from);
    }

    private void writeCloakedConf(
            @NotNull Path cloakedConfPath, @NotNull List<String> lines)
            throws VcsException
    {
        Loggers.VCS.debug("Writing rules to " + cloakedConfPath);

        try
        {
            // CREATE_NEW makes the write fail if the file already exists, which the earlier delete
            // prevents, and each rule is written as its own line in the platform default charset.
            Files.write(cloakedConfPath, lines, Charset.defaultCharset(),
                    StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE);
        }
        catch (IOException e)
        {
            String message = "Unable to write checkout rules to cloaked.conf: " + e.getMessage();
            Loggers.VCS.error(message);
            throw new VcsException(message, e);
        }
    }
}
