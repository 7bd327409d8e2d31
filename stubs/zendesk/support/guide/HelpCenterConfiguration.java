package zendesk.support.guide;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Zendesk SDK's help-centre configuration (a help-desk service).
 */
public class HelpCenterConfiguration {

    public static class Builder {
        private long[] sectionIds = new long[0];

        public Builder withArticlesForSectionIds(Long... ids) {
            sectionIds = new long[ids.length];
            for (int i = 0; i < ids.length; i++) {
                sectionIds[i] = ids[i];
            }
            return this;
        }

        /** Opens the help centre on the chosen sections. */
        public void show(Context context) {
            context.startActivity(new Intent(context, HelpCenterActivity.class)
                    .putExtra(HelpCenterActivity.EXTRA_SECTION_IDS, sectionIds));
        }
    }
}
