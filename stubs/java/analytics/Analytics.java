// Stand-in for the Treasure Data analytics SDK (not served here): it keeps the set-up the app makes
// and records each logged event in memory; flush() marks the recorded events as sent, and nothing
// leaves the device.
package analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Analytics {
    private static Analytics instance;
    private static String endpoint;

    public final Context context;
    public final String writeKey;
    public String projectName;
    public boolean collecting;
    public boolean autoTracking;
    public boolean autoEventTracking;
    public boolean appLifecycleEventEnabled;
    public String uuidKey;
    public final List<Event> events = new ArrayList<>();

    public static class Event {
        public final String name;
        public final Map<String, Object> record;
        public boolean sent;

        Event(String name, Map<String, Object> record) {
            this.name = name;
            this.record = record;
        }
    }

    private Analytics(Context context, String writeKey) {
        this.context = context;
        this.writeKey = writeKey;
    }

    public static void initializeApiEndpoint(String url) {
        endpoint = url;
    }

    public static synchronized void initializeSharedInstance(Context context, String writeKey) {
        if (instance == null) {
            instance = new Analytics(context.getApplicationContext(), writeKey);
        }
    }

    public static synchronized Analytics getInstance() {
        if (instance == null) {
            throw new IllegalStateException("initializeSharedInstance() was not called");
        }
        return instance;
    }

    public void setProjectName(String name) {
        projectName = name;
    }

    public void setup() {
        if (endpoint == null) {
            throw new IllegalStateException("initializeApiEndpoint() was not called");
        }
    }

    public void startCollecting() {
    }

    public void enableAppLifecycleEvent() {
        appLifecycleEventEnabled = true;
        context.getSharedPreferences("analytics", Context.MODE_PRIVATE).edit()
                .putBoolean("app_lifecycle_event_enabled", true).commit();
    }

    public void init() {
        collecting = true;
    }

    public synchronized void logEvent(String name, Map<String, ?> record) {
        if (!collecting) {
            return;
        }
        Map<String, Object> copy = new HashMap<>(record);
        if (uuidKey != null) {
            copy.put(uuidKey, UUID.randomUUID().toString());
        }
        events.add(new Event(name, copy));
    }

    public synchronized void flush() {
        for (Event event : events) {
            event.sent = true;
        }
    }
}
