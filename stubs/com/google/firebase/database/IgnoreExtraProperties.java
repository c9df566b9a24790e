// Stand-in for com.google.firebase.database.IgnoreExtraProperties (Firebase Realtime Database): marks a model
// class whose unknown properties are skipped when mapping (the local mapper always skips them).
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
