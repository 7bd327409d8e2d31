package com.evroren.celcoin.Activity;

/**
 * The name under which most screens extend BaseActivity, whose toolbar setup it is.
 */
public class BaseToolbarActivity extends BaseActivity {
}
