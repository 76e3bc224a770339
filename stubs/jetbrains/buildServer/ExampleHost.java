// Plays TeamCity's part for the example and the tests; not TeamCity's code. It loads the plug-in
// from its agent registration file as the agent does, then drives a checkout or a patch.
package jetbrains.buildServer;

import com.evbetro.plugins.teamcity.Constants;
import com.evbetro.plugins.teamcity.PlasticPatchBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import javax.xml.parsers.DocumentBuilderFactory;

import jetbrains.buildServer.agent.vcs.AgentVcsSupport;
import jetbrains.buildServer.agent.vcs.UpdateByCheckoutRules2;
import jetbrains.buildServer.vcs.CheckoutRules;
import jetbrains.buildServer.vcs.VcsException;
import jetbrains.buildServer.vcs.VcsRoot;
import jetbrains.buildServer.vcs.patches.PatchBuilder;

import org.w3c.dom.Element;

public class ExampleHost
{
    public static void main(String[] args) throws Exception
    {
        if (args.length < 5)
        {
            System.out.println("usage: checkout <server> <repository> <changeset> <checkout dir> [rule ...]\n"
                    + "       patch <server> <repository> <from> <to>");
            return;
        }
        VcsRoot root = root(args[1], args[2]);
        // Loading the plug-in also hands the cm path to the command layer.
        AgentVcsSupport vcsSupport = loadAgentPlugin();
        try
        {
            if ("patch".equals(args[0]))
            {
                PlasticPatchBuilder.buildPatch(root, args[3], args[4], printingBuilder(System.out::println));
                return;
            }
            String rules = String.join("\n", Arrays.asList(args).subList(5, args.length));
            ((UpdateByCheckoutRules2) vcsSupport.getUpdatePolicy()).updateSources(
                    root, new CheckoutRules(rules), args[3], new File(args[4]), null, false);
            System.out.println("Checked out changeset " + args[3] + " into " + args[4]);
        }
        catch (VcsException e)
        {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Creates the bean that META-INF/build-agent-plugin-plastic.xml registers.
     */
    public static AgentVcsSupport loadAgentPlugin() throws Exception
    {
        InputStream beans = ExampleHost.class.getResourceAsStream("/META-INF/build-agent-plugin-plastic.xml");
        Element bean = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(beans).getElementsByTagName("bean").item(0);
        return (AgentVcsSupport) Class.forName(bean.getAttribute("class")).newInstance();
    }

    public static VcsRoot root(String server, String repository)
    {
        Map<String, String> properties = new HashMap<String, String>();
        properties.put(Constants.SERVER, server);
        properties.put(Constants.REPOSITORY, repository);
        return properties::get;
    }

    /**
     * A patch builder that writes one line per call: operation, path, mode, length, first line.
     */
    public static PatchBuilder printingBuilder(final Consumer<String> out)
    {
        return new PatchBuilder()
        {
            public void changeOrCreateBinaryFile(File file, String mode, InputStream content, long length)
                    throws IOException
            {
                String firstLine = new BufferedReader(
                        new InputStreamReader(content, StandardCharsets.UTF_8)).readLine();
                out.accept("change " + file + " " + mode + " " + length + " " + firstLine);
            }

            public void deleteFile(File file, boolean deleteEmptyParentDirectories)
            {
                out.accept("delete " + file);
            }

            public void deleteDirectory(File file, boolean deleteEmptyParentDirectories)
            {
                out.accept("delete directory " + file);
            }

            public void createDirectory(File file)
            {
                out.accept("create directory " + file);
            }
        };
    }
}
