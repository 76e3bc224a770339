// Stand-in for TeamCity's VCS API class of the same name; not TeamCity's code.
package jetbrains.buildServer.vcs;

public class VcsException extends Exception
{
    public VcsException(String message)
    {
        super(message);
    }

    public VcsException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
