package com.c.a.a.c;

/**
 * Stand-in (the ORM behind com.c.a is not served): a query on one entity class. a(Class) starts
 * it, a adds the first condition, b an "AND" and c an "OR" condition (see h).
 */
public class e {
    private final Class<?> entityType;
    private h where;

    private e(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static e a(Class<?> entityType) {
        return new e(entityType);
    }

    public e a(String column, String op, Object value) {
        where = h.a(column, op, value);
        return this;
    }

    public e b(String column, String op, Object value) {
        where = where == null ? h.a(column, op, value) : where.b(column, op, value);
        return this;
    }

    public e c(String column, String op, Object value) {
        where = where == null ? h.a(column, op, value) : where.c(column, op, value);
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public h getWhere() {
        return where;
    }
}
