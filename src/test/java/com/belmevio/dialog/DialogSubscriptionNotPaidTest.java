/*
 * Logs a shopkeeper in under Robolectric and checks when the DialogSubscriptionNotPaid dialog
 * covers ShopkeeperDashboardActivity and how its controls behave. setUp resets the server and goes
 * online before each test, and each test logs in through TestSupport.loginAs. subscriptionDialog
 * then looks for the dialog after draining the main looper. The tests check that back, an outside
 * touch and Call without the call permission leave the dialog open, and that Cancel finishes the
 * dashboard. They also check that a permitted call closes it until pressHome shows the home again,
 * and which logins, set through setStatus and setNetwork, get it at all.
 */
package com.belmevio.dialog;

import static com.belmevio.TestSupport.loginAs;
import static com.belmevio.TestSupport.setNetwork;
import static com.belmevio.fragments.ShopSteps.pressHome;
import static com.belmevio.fragments.ShopSteps.setStatus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;

import com.belmevio.R;
import com.belmevio.TestSupport;
import com.belmevio.activities.DriverDashboardActivity;
import com.belmevio.activities.ShopkeeperDashboardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The shopkeeper's subscription check: the stand-in answers every shopkeeper "not paid". */
@RunWith(RobolectricTestRunner.class)
public class DialogSubscriptionNotPaidTest {

    @Before
    public void setUp() {
        // A fresh server per test keeps a status written by setStatus in one test from reaching
        // the next; the network starts online because the third test shows only an online login
        // reads the status.
        TestSupport.freshServer();
        setNetwork(true);
    }

    /** The subscription dialog showing now, or null. */
    private static Dialog subscriptionDialog() {
        // Draining the looper first runs posted work, such as a dialog shown after login, so it is
        // in the list before the search.
        ShadowLooper.idleMainLooper();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The isShowing test keeps a dialog that was shown and later dismissed from being
            // returned.
            if (dialog instanceof DialogSubscriptionNotPaid && dialog.isShowing()) {
                return dialog;
            }
        }
        // Null means no subscription dialog is up, which the tests assert as absence.
        return null;
    }

    @Test
    public void unpaidShopkeeperHomeIsCoveredUntilCancelClosesTheDashboard() {
        ShopkeeperDashboardActivity dashboard = loginAs("shopkeeper", "shop123", ShopkeeperDashboardActivity.class);
        Dialog dialog = subscriptionDialog();
        assertTrue("the dialog covers the home", dialog != null);

        // Back and an outside touch are sent straight to the dialog; the assertion below shows
        // neither one dismisses it.
        dialog.onBackPressed();
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        // No CALL_PHONE permission is granted in this test, so Call neither closes the dialog nor
        // starts an activity, as the null next activity confirms.
        dialog.findViewById(R.id.btn_call).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue("back, an outside tap and Call without the call permission leave it open", dialog.isShowing());
        assertNull(shadowOf(dashboard).getNextStartedActivity());

        // Cancel both dismisses the dialog and finishes the dashboard, so an unpaid shopkeeper
        // never reaches the home.
        dialog.findViewById(R.id.btn_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(dashboard.isFinishing());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aCallClosesItOnlyUntilTheHomeIsShownAgain() {
        // Granted before login, so Call can start an ACTION_CALL intent rather than doing nothing
        // as in the first test.
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        ShopkeeperDashboardActivity dashboard = loginAs("shopkeeper", "shop123", ShopkeeperDashboardActivity.class);
        Dialog dialog = subscriptionDialog();
        dialog.findViewById(R.id.btn_call).performClick();
        ShadowLooper.idleMainLooper();
        Intent call = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550100123", call.getDataString());
        assertFalse(dialog.isShowing());
        // A second lookup finds nothing, so the call closed the only subscription dialog shown.
        assertNull(subscriptionDialog());

        // Showing the home again runs the check once more, and the status is still unpaid, so the
        // dialog returns.
        pressHome(dashboard);
        assertTrue("home again brings the dialog back", subscriptionDialog() != null);
    }

    @Test
    public void onlyAnUnpaidShopkeeperSeenAtOnlineLoginGetsTheDialog() {
        // A driver login reaches DriverDashboardActivity and no subscription dialog appears.
        loginAs("driver", "driver123", DriverDashboardActivity.class);
        assertNull("other departments are not checked", subscriptionDialog());

        // setStatus writes the shopkeeper's status on the server before the login reads it.
        setStatus("shopkeeper", "0");
        loginAs("shopkeeper", "shop123", ShopkeeperDashboardActivity.class);
        assertNull("\"0\" means paid", subscriptionDialog());

        // The status turns unpaid, but the offline login below keeps the "0" from the online login
        // above, so no dialog shows yet.
        setStatus("shopkeeper", "1");
        setNetwork(false);
        loginAs("shopkeeper", "shop123", ShopkeeperDashboardActivity.class);
        assertNull("an offline login keeps the status of the last online one", subscriptionDialog());

        setNetwork(true);
        // Back online, the login reads the new "1" and the dialog appears.
        loginAs("shopkeeper", "shop123", ShopkeeperDashboardActivity.class);
        assertTrue(subscriptionDialog() != null);
    }
}
