/*
 * Base activity that wires a toolbar, a left navigation drawer (plus an optional right one) and a
 * tide menu fragment, and carries the menu list's saved scroll state between launches. onCreate
 * restores listState from saved state or intent extras, addMenuFragment hands it to a new
 * TideMenuFragment, and setupViews2 binds the views and creates the drawer toggle. The toggle's
 * open and close callbacks call the subclass hooks onPostLayout and onPrepareLayout. Most
 * toggle-dependent methods do nothing until setupViews2 has run.
 */
package kr.co.selderia.moontideskkj.base;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import kr.co.selderia.moontideskkj.AdInitActivity;
import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.fragments.TideMenuFragment;
import kr.co.selderia.moontideskkj.util.AppUtility;

import org.json.JSONArray;

public abstract class BaseActivity extends AdInitActivity {

    /**
     * Shared by every instance; the static block below runs once at class load and adds a single
     * entry, stored as a JSON-encoded string rather than a parsed object.
     */
    public static JSONArray defaultLocations = new JSONArray();

    static {
        defaultLocations.put("{\"name_en\":\"GADEOKDO\", \"notification_enabled\":false}");
    }

    protected DrawerLayout drawerLayout;
    protected WeatherActionBarDrawerToggle drawerToggle;
    protected Toolbar toolbar;
    protected NavigationView navigationViewLeft;
    protected NavigationView navigationViewRight;

    /**
     * Stays null when neither the saved state nor the launching intent carries the key.
     */
    Parcelable listState = null;

    /**
     * Read listState only after onCreate has filled it. replace swaps out any fragment already in
     * the container, so repeated calls do not stack menus; the Bundle argument is not read.
     */
    protected void addMenuFragment(Bundle savedInstanceState) {

        Fragment fragment = new TideMenuFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("TideMenu_listState", listState);
        fragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.slideMenuListLeft, fragment)
                .commit();

    }

    /**
     * Uses the Toolbar constructor, so drawerLayout and toolbar must already be assigned.
     */
    private WeatherActionBarDrawerToggle createDrawerToggle() {
        return new WeatherActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
    }

    protected abstract void onPrepareLayout();
    protected abstract void onPostLayout();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The toggle exists only after setupViews2, so configuration changes before that are
        // skipped.
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over intent extras, so after recreation the restored list position is
        // kept instead of the one the activity was launched with.
        if (savedInstanceState != null) {
            listState = savedInstanceState.getParcelable("TideMenu_listState");
        } else {
            try {
                if (getIntent() != null && getIntent().getExtras() != null) {
                    listState = getIntent().getExtras().getParcelable("TideMenu_listState");
                }
            } catch (Exception e) {
                // On failure listState stays null and the menu starts without restored state.
                AppUtility.warn("BaseActivity", e.getMessage(), e);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (drawerToggle != null) {
            // The toggle gets the first chance at the home button; other items fall through to the
            // default handling.
            if (drawerToggle.onOptionsItemSelected(item)) {
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (drawerToggle != null) {
            // Aligns the toggle with the drawer's restored open or closed state once instance
            // state has been applied.
            drawerToggle.syncState();
        }
    }

    /**
     * Needs a content view holding toolbar, drawer_layout and navigationViewLeft;
     * navigationViewRight may be absent. setSupportActionBar must run before getSupportActionBar,
     * or the action bar used below would not be this toolbar.
     */
    protected void setupViews2() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getTitle();
        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_drawer);

        navigationViewLeft = (NavigationView)findViewById(R.id.navigationViewLeft);
        navigationViewRight = (NavigationView)findViewById(R.id.navigationViewRight);

        drawerToggle = createDrawerToggle();
        // With the drawer indicator off, the toolbar shows ic_drawer and a tap goes to the click
        // listener below, which opens or closes the start drawer itself.
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawers();
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                }
            }
        });
        // Registering the toggle as listener is what routes drawer open and close events to the
        // subclass hooks.
        drawerLayout.setDrawerListener(drawerToggle);

        navigationViewLeft.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Returning false leaves the tapped item unhighlighted.
                return false;
            }
        });

        if (navigationViewRight != null)
            navigationViewRight.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    return false;
                }
            });
    }

    public void setNavigationIcon(int resId) {
        getSupportActionBar().setHomeAsUpIndicator(resId);
    }

    /**
     * The constructors cast the activity to BaseActivity, so passing any other Activity throws
     * ClassCastException.
     */
    static class WeatherActionBarDrawerToggle extends ActionBarDrawerToggle {

        BaseActivity activity;

        public WeatherActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
            super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);

            this.activity = (BaseActivity)activity;
        }

        public WeatherActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
            super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);

            this.activity = (BaseActivity)activity;
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);

            // Closing the drawer triggers onPrepareLayout; opening it triggers onPostLayout.
            activity.onPrepareLayout();
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);

            activity.onPostLayout();
        }
    }

    /**
     * Does nothing until setupViews2 has created the toggle.
     */
    public void toggleLeftNavigationView() {

        if (drawerToggle != null) {
            if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                drawerLayout.closeDrawer(Gravity.LEFT);
            } else {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        }
    }
}
