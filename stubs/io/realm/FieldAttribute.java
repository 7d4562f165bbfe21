// Stand-in for Realm Java: an attribute of a schema field.
package io.realm;

public enum FieldAttribute {
    REQUIRED
}
