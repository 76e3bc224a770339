// Stand-in for TeamCity's agent API class of the same name; not TeamCity's code.
package jetbrains.buildServer.agent.vcs;

public abstract class AgentVcsSupport
{
    public abstract String getName();

    public abstract UpdatePolicy getUpdatePolicy();
}
