/*
 * Hosts the shopkeeper screens in one container behind a navigation drawer. Each drawer item, and
 * the home button in the drawer header, goes through openFragment, which builds a new fragment
 * from its class, swaps it into the container with a slide animation and closes the drawer. The
 * user's name, read from shared preferences under "prefs_name", is shown in the drawer header and
 * as the toolbar title. Logout, from the drawer or the toolbar menu, asks for confirmation and
 * then opens LoginActivity. Back on the home fragment asks whether to quit; from any other
 * fragment it restarts this activity, which opens the home fragment again.
 */
package com.belmevio.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belmevio.R;
import com.belmevio.fragments.HomeShopkeeperFragment;
import com.belmevio.fragments.ShopkeeperAnnouncementsFragment;
import com.belmevio.fragments.ShopkeeperEggFindChalanFragment;
import com.belmevio.fragments.ShopkeeperEggJamaShodhFragment;
import com.belmevio.fragments.ShopkeeperFindChalanFragment;
import com.belmevio.fragments.ShopkeeperJamaShodhFragment;
import com.belmevio.fragments.ShopkeeperProfileFragment;
import com.belmevio.fragments.ShopkeeperReportsFragment;
import com.belmevio.utils.Prefs;
import com.google.android.material.navigation.NavigationView;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Registered in onCreate as the drawer's item listener, so every drawer tap arrives at
 * onNavigationItemSelected.
 */
public class ShopkeeperDashboardActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {


    /**
     * Set to this activity in onCreate and used for dialogs, preference reads and intents; it is
     * null until onCreate runs.
     */
    private Context mContext;
    private ImageView btHome;
    private CircleImageView profileImage;
    private DrawerLayout drawer;
    private TextView txt_title_name_nav, txt_title_department_nav;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopkeeper_dashboard);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mContext = ShopkeeperDashboardActivity.this;

        // Keeps the soft keyboard hidden when this window gains focus, even if a field in the
        // first fragment takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        drawer = findViewById(R.id.drawer_layout);
        // The toggle follows the drawer's open and close events, and syncState draws the toolbar
        // icon to match the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        View headerView = navigationView.getHeaderView(0);
        txt_title_name_nav = headerView.findViewById(R.id.txt_title_name_nav);
        txt_title_department_nav = headerView.findViewById(R.id.txt_title_department_nav);
        // With nothing stored under this key the name falls back to an empty string, so both the
        // header and the toolbar title start blank.
        String title = Prefs.getSharedPreferenceString(mContext, "prefs_name", "");
        txt_title_name_nav.setText(title);
        setToolBarTitle(title);

        profileImage = headerView.findViewById(R.id.profile_image);
        btHome = headerView.findViewById(R.id.btn_home);
        btHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDefaultFragment();
            }
        });
        // Replaces the toggle's own click handling on the navigation icon, so a tap always opens
        // the drawer from the start edge and never closes an open one.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(Gravity.START);
            }
        });

        // Runs last, after the header views and listeners exist, so the home fragment fills the
        // container on every fresh start, including the restart made by onBackPressed.
        openDefaultFragment();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void openDefaultFragment() {
        // The null argument is never read, because openFragment builds its own instance from the
        // class.
        Fragment fragment2 = null;
        openFragment(fragment2, HomeShopkeeperFragment.class, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_driver_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            drawer.openDrawer(Gravity.START);
            return true;
        }
        if (id == R.id.toolbar_logout) {
            hideKeyboard();
            logoutDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        Fragment fragment2 = null;


        // Every fragment branch hides the keyboard before the swap, so it does not stay open over
        // the new screen.
        if (id == R.id.nav_shopkeeper_find_chanan) {
            hideKeyboard();
            openFragment(fragment2, ShopkeeperFindChalanFragment.class, true);
        } else if (id == R.id.nav_shopkeeper_jama) {
            hideKeyboard();
            openFragment(fragment2, ShopkeeperJamaShodhFragment.class, true);
        } else if (id == R.id.nav_shopkeeper_announcements) {
            hideKeyboard();
            openFragment(fragment2, ShopkeeperAnnouncementsFragment.class, true);
        } else if (id == R.id.nav_shopkeeper_report) {
            hideKeyboard();
            openFragment(fragment2, ShopkeeperReportsFragment.class, true);
        } else if (id == R.id.nav_egg_shopkeeper_find_chanan) {
            hideKeyboard();
            openFragment(fragment2, ShopkeeperEggFindChalanFragment.class, true);
        } else if (id == R.id.nav_egg_shopkeeper_jama) {
            hideKeyboard();
            openFragment(fragment2, ShopkeeperEggJamaShodhFragment.class, true);
        } else if (id == R.id.nav_shopkeeper_profile) {
            hideKeyboard();
            openFragment(fragment2, ShopkeeperProfileFragment.class, true);
        } else if (id == R.id.nav_shopkeeper_logout) {
            // The "Logout" title shows until the user answers; No puts the user's name back.
            setToolBarTitle("Logout");
            hideKeyboard();
            logoutDialog();
        }


        // Returns true for every id, including ones no branch matches, so the tapped item is shown
        // as selected.
        return true;
    }

    /**
     * The fragment argument is overwritten, so callers may pass null. The class needs a public
     * no-argument constructor for newInstance to succeed, and a failure there is only printed. The
     * same enter and exit animations are also given for the pop direction. The swap replaces
     * whatever the container holds, uses an empty tag and is not added to the back stack.
     */
    private void openFragment(Fragment fragment, Class mClass, boolean isAddAnimation) {
        try {
            fragment = (Fragment) mClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (isAddAnimation) {
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_right, R.anim.exit_to_left);
        }
        fragmentTransaction.replace(R.id.frame_container, fragment, "").commit();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
    }

    /**
     * Looks the toolbar up again and reinstalls it as the action bar on each call, then writes the
     * text into the toolbar's own title view rather than the action bar title.
     */
    public void setToolBarTitle(String titleStr) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView txt_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        txt_title.setText(titleStr);
    }

    /**
     * Changes only the drawer header; the toolbar title stays as setToolBarTitle last set it.
     */
    public void setNavDrawerUserName(String titleStr) {
        txt_title_name_nav.setText(titleStr);
    }

    /**
     * Closes the drawer first, so the dialog is not shown over an open drawer.
     */
    public void logoutDialog() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.AlertDialogTheme);
        builder.setTitle("Logout");
        // Back and outside taps cannot dismiss the dialog, so it ends only through Yes or No.
        builder.setCancelable(false);
        builder.setMessage("Do you want to logout?");
        builder.setIcon(R.drawable.ic_person_white);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Finishes the dashboard before starting the login screen, so the dashboard is not
                // left below it in the task.
                finish();

                Intent intent = new Intent(mContext, LoginActivity.class);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                setToolBarTitle(Prefs.getSharedPreferenceString(mContext, "prefs_name", ""));
            }
        });
        builder.show();
    }

    public void hideKeyboard() {
        // A focused view is needed for its window token; with no view in focus nothing happens.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held Back key is handled and consumed; repeats go to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            onBackPressed();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBackPressed() {

        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack();
        // popBackStack is only queued, so this check sees the container as it is now. The home
        // fragment is recognised by its class name appearing in the fragment's toString text.
        if (fm.findFragmentById(R.id.frame_container).toString().contains("HomeShopkeeperFragment")) {
            // code for exit
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("Want to quit?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    // finishAffinity also closes the activities below this one in the task that
                    // share its affinity.
                    finishAffinity();
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();

        } else {
            // From any other fragment, Back rebuilds the dashboard, whose onCreate opens the home
            // fragment; the left-to-right transition mirrors the right-to-left slide used when
            // fragments open.
            finish();
            startActivity(new Intent(mContext, ShopkeeperDashboardActivity.class));
            overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
        }
    }
}
