package com.belmevio.fragments;

import static com.belmevio.TestSupport.click;
import static com.belmevio.TestSupport.row;
import static com.belmevio.TestSupport.text;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.belmevio.R;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonElement;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;

import stubs.server.ShopApi;

/** Shared steps of the shop tests: a dashboard's screens, home cards and drawer, the branch list dialog and the scanner. */
public final class ShopSteps {

    private ShopSteps() {
    }

    /** The screen (fragment) the dashboard shows, once posted work has run. */
    public static Fragment shown(AppCompatActivity dashboard) {
        ShadowLooper.idleMainLooper();
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** The view of the screen the dashboard shows. */
    public static View shownView(AppCompatActivity dashboard) {
        return shown(dashboard).getView();
    }

    /** Taps a card of the screen shown (a home) and returns the screen it opened. */
    public static View openCard(AppCompatActivity dashboard, int card) {
        click(shownView(dashboard), card);
        return shownView(dashboard);
    }

    /** Presses the home button of the drawer's header. */
    public static void pressHome(AppCompatActivity dashboard) {
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.btn_home).performClick();
    }

    /** Goes back to the home screen through the drawer header's home button, checks it is that home, then taps a card. */
    public static View openCardFromHome(AppCompatActivity dashboard, Class<? extends Fragment> home, int card) {
        pressHome(dashboard);
        assertTrue(home.isInstance(shown(dashboard)));
        return openCard(dashboard, card);
    }

    /** Opens a screen from the dashboard's drawer and returns its view. */
    public static View openDrawer(AppCompatActivity dashboard, int item) {
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return shownView(dashboard);
    }

    /** Taps the entry of a branch (or bank) list dialog's list whose name is the given text. */
    public static void pick(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View entry = row(list, i);
            if (name.equals(text(entry, R.id.txt_branch_name))) {
                list.performItemClick(entry, i, list.getAdapter().getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no entry " + name);
    }

    /** Taps the scan button of a screen and returns the scanner request the dashboard started. */
    public static ShadowActivity.IntentForResult tapScan(AppCompatActivity dashboard, View screen) {
        click(screen, R.id.btn_barcode_scan);
        return shadowOf(dashboard).getNextStartedActivityForResult();
    }

    /** Hands the dashboard the scanner's answer to its request, as zxing's capture screen returns it. */
    public static void answerScan(AppCompatActivity dashboard, ShadowActivity.IntentForResult request, String contents) {
        shadowOf(dashboard).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
        ShadowLooper.idleMainLooper();
    }

    /** Taps the scan button of a screen and hands the dashboard the scanner's answer. */
    public static void scan(AppCompatActivity dashboard, View screen, String contents) {
        answerScan(dashboard, tapScan(dashboard, screen), contents);
    }

    /** Sets the stored "status" of a user, as only a test may. */
    public static void setStatus(String username, String status) {
        synchronized (ShopApi.class) {
            for (JsonElement user : ShopApi.data().getAsJsonArray("users")) {
                if (username.equals(user.getAsJsonObject().get("Username").getAsString())) {
                    user.getAsJsonObject().addProperty("status", status);
                }
            }
        }
    }

    /** Today as the shop screens show a date (dd/MM/yyyy). */
    public static String today() {
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    }
}
