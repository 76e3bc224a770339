// Stand-in for TeamCity's VCS API class of the same name; not TeamCity's code.
package jetbrains.buildServer.vcs;

public interface VcsRoot
{
    String getProperty(String name);
}
