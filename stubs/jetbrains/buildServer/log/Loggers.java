// Stand-in for TeamCity's logging class of the same name; not TeamCity's code. Hands on to SLF4J.
package jetbrains.buildServer.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Loggers
{
    public static final Logger VCS = LoggerFactory.getLogger("jetbrains.buildServer.VCS");
}
