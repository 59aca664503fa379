/* Stand-in for the ActiveAndroid ORM (not the real library), written for this project: names the
 * SQLite table that a Model subclass is stored in. Read by reflection in com.activeandroid.TableInfo. */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    /** Table name; the class's simple name when left empty. */
    String name() default "";
}
