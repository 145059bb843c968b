/*
 * Stand-in for dmax's spots-dialog (dmax.dialog.SpotsDialog), which no registry here serves.
 * Only what the code calls: new SpotsDialog.Builder().setContext(context).build() gives a plain,
 * non-cancelable progress AlertDialog.
 */
package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ProgressBar;

public class SpotsDialog {

    public static class Builder {
        private Context context;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public AlertDialog build() {
            return new AlertDialog.Builder(context)
                    .setMessage("Loading...")
                    .setView(new ProgressBar(context))
                    .setCancelable(false)
                    .create();
        }
    }
}
