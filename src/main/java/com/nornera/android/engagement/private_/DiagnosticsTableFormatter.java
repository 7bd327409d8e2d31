/*
 * Turns a list of requirement statuses into a string grid for the diagnostics table. The grid has
 * a localized header row, then one row per status holding its label, its yes/no text and its
 * troubleshooting text from RequirementTexts.
 */
package com.nornera.android.engagement.private_;

import android.content.Context;

import com.nornera.android.engagement.R;

import java.util.List;

public class DiagnosticsTableFormatter
{

    public String[][] buildTable(Context context, List<RegisterStatus> requirements)
    {
        // One extra row for the header and three columns. Seven statuses give an 8 by 3 array, and
        // an empty list gives only the header row.
        String[][] statuses = new String[requirements.size() + 1][3];
        statuses[0][0] = context.getResources().getString(R.string.ilm_requirements_header);
        statuses[0][1] = context.getResources().getString(R.string.ilm_status_header);
        statuses[0][2] = context.getString(R.string.ilm_troubleshooting_header);
        // Row i holds status i - 1, so the table keeps the list's order.
        for (int i = 1; i <= requirements.size(); i++)
        {
            RegisterStatus requirement = requirements.get(i - 1);
            statuses[i][0] = RequirementTexts
                    .getRequirementLabel(requirement, context);
            statuses[i][1] = RequirementTexts
                    .getStatusText(requirement, context);
            statuses[i][2] = RequirementTexts
                    .getTroubleshootingText(requirement, context);
        }
        return statuses;
    }

}
