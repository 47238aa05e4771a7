// Stand-in for Firebase Performance (not served here): connections are not measured and are
// returned as they are.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
