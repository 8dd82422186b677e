/*
 * Empty screen that only inherits BaseActivity behavior.
 */
package com.zenvenor.finddoctor.activity;

public class PublicVideoActivity extends BaseActivity {
}
