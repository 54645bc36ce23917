/*
 * Stand-in for the Realm Java library's Case enum (io.realm): chooses whether string comparisons
 * in a RealmQuery respect or ignore letter case.
 */
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
