// Stand-in for Firebase App Indexing (not served): no indexing service here, so actions go nowhere.
package com.google.firebase.appindexing;

public class FirebaseUserActions {
    private static final FirebaseUserActions instance = new FirebaseUserActions();

    public static FirebaseUserActions getInstance() {
        return instance;
    }

    public void start(Action action) {
    }

    public void end(Action action) {
    }
}
