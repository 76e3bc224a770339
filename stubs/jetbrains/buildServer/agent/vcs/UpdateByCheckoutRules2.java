// Stand-in for TeamCity's agent API class of the same name; not TeamCity's code.
package jetbrains.buildServer.agent.vcs;

import java.io.File;

import jetbrains.buildServer.agent.AgentRunningBuild;
import jetbrains.buildServer.vcs.CheckoutRules;
import jetbrains.buildServer.vcs.VcsException;
import jetbrains.buildServer.vcs.VcsRoot;

public interface UpdateByCheckoutRules2 extends UpdatePolicy
{
    void updateSources(VcsRoot root, CheckoutRules rules, String toVersion, File checkoutDirectory,
                       AgentRunningBuild build, boolean cleanCheckoutRequested)
            throws VcsException;
}
