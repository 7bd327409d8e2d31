package app.common.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a link, such as a product's terms of use, in the device's browser.
 */
public class BrowserHelper {

    public static void open(Activity activity, Uri uri) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
