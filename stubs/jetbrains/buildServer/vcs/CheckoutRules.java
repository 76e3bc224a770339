// Stand-in for TeamCity's VCS API class of the same name; not TeamCity's code.
package jetbrains.buildServer.vcs;

import java.util.ArrayList;
import java.util.List;

public class CheckoutRules
{
    /**
     * One rule a line: "-:path" excludes, "+:path" or "+:from=>to" includes.
     */
    public CheckoutRules(String rulesText)
    {
        for (String line : rulesText.split("\n"))
        {
            String rule = line.trim();
            if (rule.startsWith("-:"))
                mExcludeRules.add(new FileRule(rule.substring(2)));
            else if (rule.startsWith("+:"))
            {
                String[] fromTo = rule.substring(2).split("=>", 2);
                mIncludeRules.add(new IncludeRule(fromTo[0], fromTo[fromTo.length - 1]));
            }
        }
    }

    public List<IncludeRule> getIncludeRules()
    {
        return mIncludeRules;
    }

    public List<FileRule> getExcludeRules()
    {
        return mExcludeRules;
    }

    private final List<IncludeRule> mIncludeRules = new ArrayList<IncludeRule>();
    private final List<FileRule> mExcludeRules = new ArrayList<FileRule>();
}
