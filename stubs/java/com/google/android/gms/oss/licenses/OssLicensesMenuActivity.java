// Stand-in for play-services-oss-licenses' licences screen (not served here): it shows the title
// it was given and the libraries the app is built on, with no licence texts.
package com.google.android.gms.oss.licenses;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OssLicensesMenuActivity extends Activity {
    private static String title = "Open source licenses";

    public static void setActivityTitle(String activityTitle) {
        title = activityTitle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(title);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        // A fixed list here; the real activity lists each dependency from licence resources
        // generated at build time.
        text.setText(title + "\n\nAndroidX, Material Components, Glide, Gson, Subsampling Scale Image View, Firebase");
        setContentView(text);
    }
}
