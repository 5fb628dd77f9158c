package com.c.a.a.c;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (the ORM behind com.c.a is not served): a WHERE clause whose values are bound as
 * parameters. a starts it, b adds "AND", c adds "OR"; a null value with "=" or "!=" becomes
 * IS NULL / IS NOT NULL.
 */
public class h {
    private final StringBuilder sql = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    public static h a(String column, String op, Object value) {
        return new h().add(null, column, op, value);
    }

    public h b(String column, String op, Object value) {
        return add("AND", column, op, value);
    }

    public h c(String column, String op, Object value) {
        return add("OR", column, op, value);
    }

    private h add(String join, String column, String op, Object value) {
        if (join != null && sql.length() > 0) {
            sql.append(' ').append(join).append(' ');
        }
        sql.append('"').append(column).append('"');
        if (value == null) {
            sql.append("=".equals(op.trim()) ? " IS NULL" : " IS NOT NULL");
        } else {
            sql.append(' ').append(op).append(" ?");
            args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
        }
        return this;
    }

    public String getSql() {
        return sql.toString();
    }

    public String[] getArgs() {
        return args.toArray(new String[args.size()]);
    }
}
