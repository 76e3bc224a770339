// Stand-in for TeamCity's VCS API class of the same name; not TeamCity's code.
package jetbrains.buildServer.vcs.patches;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface PatchBuilder
{
    void changeOrCreateBinaryFile(File file, String mode, InputStream content, long length)
            throws IOException;

    void deleteFile(File file, boolean deleteEmptyParentDirectories) throws IOException;

    void deleteDirectory(File file, boolean deleteEmptyParentDirectories) throws IOException;

    void createDirectory(File file) throws IOException;
}
