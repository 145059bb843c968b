/*
 * Shows a dialog with no title bar and two buttons. One button finishes the host activity. The
 * other starts a direct phone call to a fixed number, but only when the CALL_PHONE permission is
 * granted. Either way the dialog then closes, except when the permission is missing.
 */
package com.belmevio.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.core.app.ActivityCompat;

import com.belmevio.R;

public class DialogSubscriptionNotPaid extends Dialog implements android.view.View.OnClickListener {

    /**
     * Host activity: the cancel path finishes it, and it also serves as the context for the
     * permission check and for starting the call.
     */
    public Activity c;
    public Dialog d;
    public Button yes, no;

    public DialogSubscriptionNotPaid(Activity a) {
        super(a);
        this.c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to run before setContentView, because Android rejects window feature requests
        // once the content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_subscription_not_paid);
        // The fields are paired crosswise: yes holds btn_cancel and no holds btn_call; onClick
        // switches on the view id, not on these fields.
        yes = (Button) findViewById(R.id.btn_cancel);
        no = (Button) findViewById(R.id.btn_call);
        yes.setOnClickListener(this);
        no.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // This closes the host screen; the dismiss call below still runs, so the dialog
                // does not linger over a finishing activity.
                c.finish();
                break;
            case R.id.btn_call:
                // ACTION_CALL dials without asking the user to confirm, which is why it needs
                // CALL_PHONE rather than the dial screen.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:5550100123"));
                // Without the call permission the dialog stays open and nothing happens
                if (ActivityCompat.checkSelfPermission(c, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                      return;
                }
                c.startActivity(callIntent);
                break;
        }
        dismiss();
    }
}
