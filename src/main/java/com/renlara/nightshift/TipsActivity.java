/*
 * Shows the tips layout, after BaseActivity's onCreate has run as Android requires.
 */
package com.renlara.nightshift;

import android.os.Bundle;

import com.renlara.base.ui.BaseActivity;

import nightshift.bluelightfilter.nightmode.R;

/**
 * Tips on using the filter, opened from the drawer.
 */
public class TipsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tips);
    }
}
