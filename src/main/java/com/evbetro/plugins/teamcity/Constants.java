/*
 * Names of the VCS root settings the plugin reads, such as server, repository and branch, together
 * with their default values and the names the plugin registers under.
 */
package com.evbetro.plugins.teamcity;

/*
 * Constant values used by several classes.
 */
public interface Constants
{
    String SERVER = "server";
    String REPOSITORY = "repository";
    String BRANCH = "branch";
    String CM_EXE_PATH = "cm";
    String DEFAULT_BRANCH = "/main";
    String VCS_NAME = "PlasticSCM";
    String VCS_DISPLAY_NAME = "Plastic SCM";
    String BRANCH_SPEC = "teamcity:branchSpec";

    String ENABLE_PLASTIC_BRANCH_FILTERING = "enable-plastic-branch-filtering";
    String BRANCH_FILTER = "plastic-branch-filter";
    String STATUS_FAILED_ATTR = "plastic-branch-filter-attr-failed";
    String STATUS_SUCCEED_ATTR = "plastic-branch-filter-attr-succeed";
    String STATUS_MERGED_ATTR = "plastic-branch-filter-attr-merged";
    /**
     * The default TeamCity branch spec includes every branch directly below /main, and the part in
     * parentheses is taken as the logical branch name.
     */
    String DEFAULT_BRANCH_SPEC = "+:(/main/*)";
    String DEFAULT_ENABLE_PLASTIC_BRANCH_FILTERING = "true";
    /**
     * The default filter selects branches whose status attribute is resolved, and the three
     * STATUS_*_ATTR defaults pair that same attribute with tested, failed and merged.
     */
    String DEFAULT_BRANCH_FILTER = "status=resolved";
    String DEFAULT_STATUS_SUCCEED_ATTR = "status=tested";
    String DEFAULT_STATUS_FAILED_ATTR = "status=failed";
    String DEFAULT_STATUS_MERGED_ATTR = "status=merged";

    String ENABLE_CUSTOM_BRANCH_FILTERING = "enable-custom-branch-filtering";
    String CUSTOM_BRANCH_FILTER = "custom-branch-filter";
    String CUSTOM_BRANCH_ENV_VARIABLES = "custom-branch-env-variables";
}
