/* Stand-in for the ActiveAndroid ORM (not the real library), written for this project: marks a
 * field of a Model subclass as a column of its table. Read by reflection in com.activeandroid.TableInfo. */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    /** Column name; the field's name when left empty. */
    String name() default "";
}
