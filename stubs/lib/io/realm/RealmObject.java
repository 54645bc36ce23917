/*
 * Stand-in for the Realm Java library's RealmObject (io.realm): the base class of model classes
 * kept in the in-process object store. Models are plain objects whose fields the store reads and
 * writes through reflection.
 */
package io.realm;

public abstract class RealmObject {
}
