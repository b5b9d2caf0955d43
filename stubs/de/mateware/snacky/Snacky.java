/*
 * Builds a material Snackbar on the activity's content view, sets its background colour and puts
 * the icon to the left of the message text; duration is short unless set.
 */
package de.mateware.snacky;

import android.app.Activity;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

/**
 * Stand-in for the Snacky library, which no registry serves: a builder that hands on to
 * material's Snackbar, shown at the bottom of the activity's content with the given colour, text
 * and icon.
 */
public class Snacky {
    public static final int LENGTH_SHORT = Snackbar.LENGTH_SHORT;
    public static final int LENGTH_LONG = Snackbar.LENGTH_LONG;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Activity activity;
        private int backgroundColor;
        private CharSequence text;
        private int duration = LENGTH_SHORT;
        private int iconResId;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder setIcon(int iconResId) {
            this.iconResId = iconResId;
            return this;
        }

        public Snackbar build() {
            Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), text, duration);
            snackbar.getView().setBackgroundColor(backgroundColor);
            TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
            textView.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
            return snackbar;
        }
    }
}
