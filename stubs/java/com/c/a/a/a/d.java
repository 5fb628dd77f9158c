package com.c.a.a.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in (the ORM behind com.c.a is not served): a field holding another entity, stored as the
 * value of that entity's column b in this table's column a.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface d {
    /** column in this table */
    String a();

    /** column of the referenced entity */
    String b();
}
