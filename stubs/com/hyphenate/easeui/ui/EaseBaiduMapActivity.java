/*
 * Stand-in for easeui's EaseBaiduMapActivity (the chat kit's map screen; its map SDK is not to be had
 * here): shows the location handed to it (address, latitude, longitude) as text.
 */
package com.hyphenate.easeui.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class EaseBaiduMapActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView location = new TextView(this);
        location.setPadding(32, 32, 32, 32);
        location.setText(getIntent().getStringExtra("address") + "\n"
                + getIntent().getDoubleExtra("latitude", 0) + ", " + getIntent().getDoubleExtra("longitude", 0));
        setContentView(location);
    }
}
