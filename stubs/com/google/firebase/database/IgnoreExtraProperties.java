// Stand-in for Firebase Realtime Database (not served here): marks a bean whose unknown stored keys are ignored
// (the stand-in's mapping ignores unknown keys for every class).
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
