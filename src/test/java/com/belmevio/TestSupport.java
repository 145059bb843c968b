package com.belmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubs.server.ShopApi;
import stubs.server.StubServer;

/** Shared steps of the tests: the stand-in server, waiting for background work, typing, lists, dialogs and started screens. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the stand-in server once and gives it its seed data again. */
    public static void freshServer() {
        StubServer.start();
        StubServer.reset();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper while background work (AsyncTasks, HTTP calls) finishes, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets posted work run for a while when there is nothing definite to wait for. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Runs the step while the shop's server cannot be reached, and waits until its requests have failed. */
    public static void withServerDown(Runnable step) {
        StubServer.stop();
        try {
            step.run();
            waitFor("the requests to fail", () -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            StubServer.start();
        }
    }

    /** Runs the step while the shop's server answers the endpoint with a refusal instead of "Success". */
    public static void withRefusal(String endpoint, Runnable step) {
        StubServer.route(endpoint, request -> "{\"Data\":\"Failed\"}");
        try {
            step.run();
        } finally {
            ShopApi.install();
        }
    }

    /** Runs the step while the shop's server holds its answers, and rebuilds the activity before they come, as a rotation does. */
    public static void recreatedWhileWaiting(Activity activity, Runnable step) {
        synchronized (ShopApi.class) {
            step.run();
            activity.recreate();
        }
    }

    public static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static void setNetwork(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connected) {
            shadowOf(manager).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                    android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                    android.net.NetworkInfo.State.CONNECTED));
        } else {
            shadowOf(manager).setActiveNetworkInfo(null);
        }
    }

    public static void type(View root, int id, String text) {
        EditText field = root.findViewById(id);
        assertNotNull("field " + id, field);
        field.setText(text);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void click(View root, int id) {
        View view = root.findViewById(id);
        assertNotNull("view " + id, view);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A row of a list (or a cell of a grid), made by its adapter as the list shows it. */
    public static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Checks the message of the alert dialog on screen, presses one of its buttons and lets the screen answer. */
    public static void answer(String message, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Logs in from LoginActivity as a user goes and returns the dashboard the login opened. */
    public static <T extends Activity> T loginAs(String username, String password, Class<T> dashboard) {
        Activity login = Robolectric.buildActivity(com.belmevio.activities.LoginActivity.class).setup().get();
        View root = login.getWindow().getDecorView();
        type(root, R.id.edttxt_username, username);
        type(root, R.id.edttxt_password, password);
        click(root, R.id.btn_login);
        waitFor("a dashboard", () -> shadowOf(login).peekNextStartedActivity() != null);
        return follow(login, dashboard);
    }

    /** Starts the next activity the given one asked for, as the system would, and returns it. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity was started from " + from.getClass().getSimpleName(), next);
        if (!expected.getName().equals(next.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " but " + next.getComponent().getClassName() + " was started");
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }
}
