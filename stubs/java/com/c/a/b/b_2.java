package com.c.a.b;

/**
 * Stand-in (the ORM behind com.c.a is not served): a database error.
 */
public class b_2 extends Exception {
    public b_2(Throwable cause) {
        super(cause);
    }

    public b_2(String message) {
        super(message);
    }
}
