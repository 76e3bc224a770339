// Stand-in for TeamCity's agent API class of the same name; not TeamCity's code.
package jetbrains.buildServer.agent;

public interface AgentRunningBuild
{
}
