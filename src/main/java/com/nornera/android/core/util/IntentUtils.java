package com.nornera.android.core.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.nornera.android.core.private_.PackageInfoProvider;

/**
 * Intents that start an activity from outside an activity, hence in a new task.
 */
public final class IntentUtils
{
    private IntentUtils()
    {
    }

    /**
     * The launch intent of another installed package, or null when it has none.
     */
    public static Intent createLaunchIntent(Context context, String packageName)
    {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null)
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * The launch intent of the host app.
     */
    public static Intent createLaunchIntent(Context context, PackageInfoProvider packageInfoProvider)
    {
        Intent intent = packageInfoProvider.getLaunchIntent();
        if (intent == null)
        {
            intent = new Intent(Intent.ACTION_MAIN).setPackage(context.getPackageName());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static Intent createUriIntent(Context context, String uri)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
