package com.snilius.aboutit;

import android.app.Activity;
import android.widget.TextView;

/**
 * Stand-in for the AboutIt library, which is not served here: it writes the app's name, version,
 * year and copyright into a TextView of the activity.
 */
public class AboutIt {
    private final Activity activity;
    private String app = "";
    private String copyright = "";
    private int year;
    private String buildInfo = "";

    public AboutIt(Activity activity) {
        this.activity = activity;
    }

    public AboutIt app(int nameRes) {
        app = activity.getString(nameRes);
        return this;
    }

    public AboutIt copyright(String holder) {
        copyright = holder;
        return this;
    }

    public AboutIt year(int year) {
        this.year = year;
        return this;
    }

    public AboutIt buildInfo(boolean debug, int versionCode, String versionName) {
        buildInfo = "Version " + versionName + " (" + versionCode + ")" + (debug ? " debug" : "");
        return this;
    }

    public void toTextView(int textViewId) {
        TextView textView = (TextView) activity.findViewById(textViewId);
        textView.setText(app + "\n" + buildInfo + "\n\u00A9 " + year + " " + copyright);
    }
}
