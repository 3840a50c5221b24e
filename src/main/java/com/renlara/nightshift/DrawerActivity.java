/*
 * Base for the drawer screens: onCreate inflates the shared layout, makes the toolbar the action
 * bar, wires a navigation-icon toggle and this activity as drawer listeners, and routes each
 * drawer pick to the subclass's handleMenuItemId. The drawer closes only when that method reports
 * the item handled. Back closes an open drawer first; otherwise it needs two presses within two
 * seconds to finish. Subclasses must also supply onDrawerOpened, the DrawerListener callback this
 * abstract class leaves out.
 */
package com.renlara.nightshift;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.renlara.base.MyApplication;
import com.renlara.base.app.PackageUtils;
import com.renlara.base.app.ToastUtils;
import com.renlara.base.ui.BaseActivity;
import com.renlara.base.ui.util.LocaleUtils;

import nightshift.bluelightfilter.nightmode.R;

public abstract class DrawerActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener, DrawerLayout.DrawerListener {

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    /**
     * Time in ms of the last back press that showed the exit toast; 0 until the first such press.
     */
    private long lastBackPressTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.z);

        Toolbar toolbar = (Toolbar) findViewById(R.id.dj);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);

        // Set up the drawer.
        drawerLayout = (DrawerLayout) findViewById(R.id.cd);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                toolbar, R.string.bd, R.string.bc);
        // The toggle gets drawer events through this call, and this activity is added as a second
        // listener after it, so both receive them.
        drawerLayout.setDrawerListener(drawerToggle);
        // syncState sets the toggle's icon to match whether the drawer is currently open or
        // closed.
        drawerToggle.syncState();
        drawerLayout.addDrawerListener(this);

        navigationView = (NavigationView) findViewById(R.id.ce);
        // A null tint list makes the drawer show each menu icon in its own colors instead of one
        // uniform tint.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);

        ((TextView) navigationView.getHeaderView(0).findViewById(R.id.cf))
                .setText(getString(R.string.cn,
                        PackageUtils.getVersionName(MyApplication.getInstance())));
    }

    @Override
    protected void onDestroy() {
        if (drawerLayout != null) {
            // Removes the listener that onCreate added.
            drawerLayout.removeDrawerListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            long currentTime = System.currentTimeMillis();
            // Example: a first press at time t shows the toast and stores t; a press at t+1500
            // finishes, while a press at t+2500 shows the toast again and restarts the two-second
            // window.
            if (currentTime - lastBackPressTime < 2000) {
                finish();
            } else {
                ToastUtils.showToast(this, R.string.au);
                lastBackPressTime = currentTime;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Applies the saved language through LocaleUtils before the menu is inflated.
        LocaleUtils.setLocale(this, LocaleUtils.getSavedLanguage(this));
        getMenuInflater().inflate(R.menu.a, menu);
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        if (this.handleMenuItemId(item.getItemId())) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        // Returning true in every case makes NavigationView show the tapped item as selected, even
        // when the subclass did not handle it and the drawer stays open.
        return true;
    }

    /**
     * Subclass hook: run the action for a drawer menu id and return true if it was handled, which
     * closes the drawer.
     */
    protected abstract boolean handleMenuItemId(int itemId);

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }
}
