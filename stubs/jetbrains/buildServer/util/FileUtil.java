// Stand-in for TeamCity's utility class of the same name; not TeamCity's code.
package jetbrains.buildServer.util;

import java.io.File;
import java.io.IOException;

public class FileUtil
{
    public static File createTempFile(String prefix, String suffix) throws IOException
    {
        return File.createTempFile(prefix, suffix);
    }
}
