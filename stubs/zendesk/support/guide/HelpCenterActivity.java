package zendesk.support.guide;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Arrays;

/**
 * Stand-in for the Zendesk SDK's help-centre screen (a help-desk service): the articles live on
 * the service, so it only names the sections asked for.
 */
public class HelpCenterActivity extends Activity {

    static final String EXTRA_SECTION_IDS = "zendesk.support.guide.SECTION_IDS";

    public static HelpCenterConfiguration.Builder builder() {
        return new HelpCenterConfiguration.Builder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(48, 48, 48, 48);
        text.setText("Central de ajuda: seções " + Arrays.toString(getIntent().getLongArrayExtra(EXTRA_SECTION_IDS)));
        setContentView(text);
    }
}
