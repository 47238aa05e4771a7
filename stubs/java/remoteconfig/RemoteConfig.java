// Stand-in for Firebase Remote Config (firebase-config is not served here), under the name the app
// uses for it. Defaults come from the app's XML defaults file; a fetch reaches no server, so it
// completes with no server values, activation changes nothing, and the getters read the defaults.
package remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

public class RemoteConfig {
    private static RemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    public RemoteConfigSettings settings = new RemoteConfigSettings.Builder().build();

    public static synchronized RemoteConfig getInstance() {
        if (instance == null) {
            instance = new RemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(RemoteConfigSettings settings) {
        // The settings are only stored. The real client holds fetches back by
        // minimumFetchIntervalInSeconds, but fetch() here never reads it.
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Reads {@code <entry><key>…</key><value>…</value></entry>} pairs from an XML resource. */
    public Task<Void> setDefaults(int xmlResourceId) {
        Map<String, String> read = new HashMap<>();
        try (XmlResourceParser parser = FirebaseApp.getInstance().getApplicationContext().getResources().getXml(xmlResourceId)) {
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlResourceParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlResourceParser.TEXT && "key".equals(tag)) {
                    key = parser.getText();
                } else if (event == XmlResourceParser.TEXT && "value".equals(tag)) {
                    value = parser.getText();
                } else if (event == XmlResourceParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        read.put(key, value == null ? "" : value);
                        key = value = null;
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        synchronized (this) {
            defaults.putAll(read);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> fetch() {
        return Tasks.forResult(null);
    }

    public Task<Boolean> activate() {
        return Tasks.forResult(false);
    }

    public Task<Boolean> fetchAndActivate() {
        fetch();
        return activate();
    }

    public synchronized String getString(String key) {
        String value = defaults.get(key);
        return value == null ? "" : value;
    }
}
