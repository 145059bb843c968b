package com.belmevio.activity;

import static com.belmevio.TestSupport.click;
import static com.belmevio.TestSupport.follow;
import static com.belmevio.TestSupport.type;
import static com.belmevio.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.belmevio.R;

import org.robolectric.Robolectric;

/** Shared steps of the community tests. */
public final class CommunitySteps {

    private CommunitySteps() {
    }

    /** Logs in through loginActivity as a user does and returns the home (indexActivity) it opens. */
    public static indexActivity loginAs(String account, String password) {
        loginActivity login = Robolectric.buildActivity(loginActivity.class).setup().get();
        View root = login.getWindow().getDecorView();
        type(root, R.id.login_account, account);
        type(root, R.id.login_password, password);
        click(root, R.id.login_but);
        waitFor("the home after login", () -> shadowOf(login).peekNextStartedActivity() != null);
        return follow(login, indexActivity.class);
    }
}
