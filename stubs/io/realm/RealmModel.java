// Stand-in for Realm Java (its native library and bytecode transformer can't run on a JVM): what a stored model is.
package io.realm;

public interface RealmModel {
}
