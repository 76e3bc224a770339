// Stand-in for TeamCity's VCS API class of the same name; not TeamCity's code.
package jetbrains.buildServer.vcs;

public class IncludeRule extends FileRule
{
    public IncludeRule(String from, String to)
    {
        super(from);
        mTo = to;
    }

    public String getTo()
    {
        return mTo;
    }

    private final String mTo;
}
