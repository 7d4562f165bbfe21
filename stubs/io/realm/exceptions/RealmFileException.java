// Stand-in for Realm Java: a Realm file that can't be opened or compacted.
package io.realm.exceptions;

public class RealmFileException extends RuntimeException {
    public RealmFileException(String message) {
        super(message);
    }
}
