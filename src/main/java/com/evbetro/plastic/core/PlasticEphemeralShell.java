package com.evbetro.plastic.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

/**
 * A "cm shell" process opened for one operation. Each command goes as one line of tab-separated
 * arguments; cm answers with the command's output and a "CommandResult <exit code>" line.
 */
public class PlasticEphemeralShell
{
    public PlasticEphemeralShell() throws PlasticException
    {
        try
        {
            // stderr is merged into stdout, so cm's error text lands in the output that execute
            // reads and in exception messages.
            mProcess = new ProcessBuilder(EnvironmentManager.getCmExePath(), "shell")
                    .redirectErrorStream(true).start();
        }
        catch (IOException e)
        {
            throw new PlasticException("Unable to start cm: " + e.getMessage(), e);
        }
        // Both directions use UTF-8 rather than the platform default charset.
        mInput = new BufferedReader(
                new InputStreamReader(mProcess.getInputStream(), StandardCharsets.UTF_8));
        mOutput = new PrintWriter(
                new OutputStreamWriter(mProcess.getOutputStream(), StandardCharsets.UTF_8));
    }

    /**
     * Runs one command on a shell opened for it alone.
     */
    public static String run(String... args) throws PlasticException
    {
        PlasticEphemeralShell shell = new PlasticEphemeralShell();
        try
        {
            return shell.execute(args);
        }
        finally
        {
            shell.close();
        }
    }

    /**
     * Returns the command's output; a non-zero exit code ends as a PlasticException carrying it.
     */
    public String execute(String... args) throws PlasticException
    {
        // Arguments must not contain tabs or newlines, because nothing escapes them and cm would
        // see extra arguments or lines.
        mOutput.print(String.join("\t", args) + "\n");
        // Without the flush, the line could stay buffered while readLine below waits for cm
        // indefinitely.
        mOutput.flush();

        StringBuilder output = new StringBuilder();
        try
        {
            String line;
            while ((line = mInput.readLine()) != null)
            {
                if (!line.startsWith(RESULT))
                {
                    output.append(line).append('\n');
                    continue;
                }
                // Only "CommandResult 0" counts as success. The result line has been consumed
                // either way, so the shell can take the next command.
                if (!line.equals(RESULT + "0"))
                    throw new PlasticException(output.toString().trim());
                return output.toString();
            }
        }
        catch (IOException e)
        {
            throw new PlasticException("Unable to read from cm: " + e.getMessage(), e);
        }
        // readLine gives null when cm closes its output before printing a result line.
        throw new PlasticException("cm shell ended unexpectedly: " + output.toString().trim());
    }

    public void close()
    {
        // Closing stdin first ends cm's input, and destroy then stops the process.
        mOutput.close();
        mProcess.destroy();
    }

    private static final String RESULT = "CommandResult ";

    private final Process mProcess;
    private final BufferedReader mInput;
    private final PrintWriter mOutput;
}
