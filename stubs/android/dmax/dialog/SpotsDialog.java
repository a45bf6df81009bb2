// Stand-in for dmax.dialog.SpotsDialog (not served here): builds an AlertDialog that shows its
// message beside a progress indicator. Only the members the app calls.
package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SpotsDialog {

    public static class Builder {
        private Context context;
        private String message;
        private boolean cancelable = true;
        private int themeId;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setTheme(int themeId) {
            this.themeId = themeId;
            return this;
        }

        public AlertDialog build() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, themeId);
            Context themed = builder.getContext();
            LinearLayout layout = new LinearLayout(themed);
            int padding = (int) (24 * themed.getResources().getDisplayMetrics().density);
            layout.setPadding(padding, padding, padding, padding);
            // A spinning ProgressBar stands in for the animated spots that the dmax library draws.
            layout.addView(new ProgressBar(themed));
            TextView text = new TextView(themed);
            text.setText(message);
            text.setPadding(padding, 0, 0, 0);
            layout.addView(text);
            return builder.setView(layout).setCancelable(cancelable).create();
        }
    }
}
