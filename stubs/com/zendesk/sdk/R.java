package com.zendesk.sdk;

/**
 * Stand-in for the Zendesk SDK's resource class: in a merged build its ids are the app's, as for
 * app_name here.
 */
public final class R {
    public static final class string {
        public static final int app_name = com.evroren.celcoin.R.string.app_name;
    }
}
