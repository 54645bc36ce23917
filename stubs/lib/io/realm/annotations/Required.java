/*
 * Stand-in for the Realm Java library's @Required annotation (io.realm.annotations): a marker that
 * flags a field as not nullable. The in-process store does not enforce it.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Required {
}
