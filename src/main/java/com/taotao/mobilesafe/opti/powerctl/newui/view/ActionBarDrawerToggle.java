package com.taotao.mobilesafe.opti.powerctl.newui.view;

import android.app.Activity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;

/**
 * Ties the drawer to the title bar button: the button shows the arrow drawable, which follows the
 * drawer's slide.
 */
public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
    private final DrawerLayout drawerLayout;
    private final DrawerArrowDrawable arrow;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, DrawerArrowDrawable arrow, View button) {
        this.drawerLayout = drawerLayout;
        this.arrow = arrow;
        if (button instanceof ImageView) {
            ((ImageView) button).setImageDrawable(arrow);
        }
    }

    /** Puts the arrow in step with the drawer's current state. */
    public void syncState() {
        arrow.setProgress(drawerLayout.isDrawerOpen(GravityCompat.START) ? 1 : 0);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        arrow.setProgress(Math.min(1f, Math.max(0f, slideOffset)));
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        arrow.setProgress(1);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        arrow.setProgress(0);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
