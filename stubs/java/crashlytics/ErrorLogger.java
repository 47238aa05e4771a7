// Stand-in for Firebase Crashlytics (not served here), under the name the app uses for it: log()
// writes to the device log only.
package crashlytics;

import android.util.Log;

public class ErrorLogger {
    private static final ErrorLogger instance = new ErrorLogger();

    public static ErrorLogger getInstance() {
        return instance;
    }

    public void log(String message) {
        Log.w("Crashlytics", message);
    }
}
