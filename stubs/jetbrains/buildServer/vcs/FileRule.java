// Stand-in for TeamCity's VCS API class of the same name; not TeamCity's code.
package jetbrains.buildServer.vcs;

public class FileRule
{
    public FileRule(String from)
    {
        mFrom = from;
    }

    public String getFrom()
    {
        return mFrom;
    }

    private final String mFrom;
}
