/*
 * a() opens an a_2 for each database path, or reuses the one already open there. When the stored
 * version is nonzero and differs from the requested one, it runs the listener, or drops every
 * table if there is no listener. Each operation gets a cached Table for the entity class through
 * table(), which also issues CREATE TABLE IF NOT EXISTS. The operation then writes ContentValues
 * or reads cursor rows through Column. Column stores booleans as 0 or 1, dates as epoch
 * milliseconds, and a referenced entity as the value of its column. On reading, it loads that
 * entity back with a nested findFirst.
 */
package com.c.a;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.c.a.a.a.d;
import com.c.a.a.a.e;
import com.c.a.a.a.h;
import com.c.a.a.a.i;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ORM behind com.c.a (not served), under the names the code calls: one SQLite
 * database per name; an entity class is a table (annotations in com.c.a.a.a), created on first use.
 * Every value goes to SQLite as a bound parameter.
 */
public class a_2 {

    /** Called when the stored version differs from the requested one. */
    public interface b_2 {
        void a(a_2 db, int oldVersion, int newVersion);
    }

    /** The name and version the database was opened with. */
    public static class DaoConfig {
        private final String name;
        private final int version;

        DaoConfig(String name, int version) {
            this.name = name;
            this.version = version;
        }

        /** the database version */
        public int c() {
            return version;
        }
    }

    private static final Map<String, a_2> DAOS = new HashMap<String, a_2>();
    private static final Map<Class<?>, Table> TABLES = new HashMap<Class<?>, Table>();

    private final SQLiteDatabase db;
    private final DaoConfig config;

    private a_2(SQLiteDatabase db, DaoConfig config) {
        this.db = db;
        this.config = config;
    }

    public static a_2 a(Context context, String name) {
        return a(context, name, 1, null);
    }

    public static synchronized a_2 a(Context context, String name, int version, b_2 listener) {
        String path = context.getDatabasePath(name).getPath();
        a_2 dao = DAOS.get(path);
        if (dao != null && dao.db.isOpen()) {
            return dao;
        }
        context.getDatabasePath(name).getParentFile().mkdirs();
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(path, null);
        dao = new a_2(database, new DaoConfig(name, version));
        int old = database.getVersion();
        if (old != version) {
            if (old != 0) {
                if (listener != null) {
                    listener.a(dao, old, version);
                } else {
                    dao.dropTables();
                }
            }
            database.setVersion(version);
        }
        DAOS.put(path, dao);
        return dao;
    }

    public DaoConfig a() {
        return config;
    }

    /** save: inserts the entity; an int/long id left at 0 gets the new row id. */
    public synchronized void a(Object entity) throws com.c.a.b.b_2 {
        try {
            Table t = table(entity.getClass());
            ContentValues values = t.values(entity, null);
            boolean autoId = t.id != null && t.isAutoId() && isZero(t.id.get(entity));
            if (t.id != null && !autoId) {
                t.id.put(values, entity);
            }
            long row = db.insertOrThrow(q(t.name), null, values);
            if (autoId) {
                t.id.setNumber(entity, row);
            }
        } catch (Exception ex) {
            throw wrap(ex);
        }
    }

    /** saveOrUpdate: inserts an entity without id, replaces the row of one with an id. */
    public synchronized void b(Object entity) throws com.c.a.b.b_2 {
        try {
            Table t = table(entity.getClass());
            if (t.id == null || (t.isAutoId() && isZero(t.id.get(entity)))) {
                a(entity);
                return;
            }
            ContentValues values = t.values(entity, null);
            t.id.put(values, entity);
            db.insertWithOnConflict(q(t.name), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (com.c.a.b.b_2 ex) {
            throw ex;
        } catch (Exception ex) {
            throw wrap(ex);
        }
    }

    /** deleteAll: deletes the rows of these entities. */
    public synchronized void b(List<?> entities) throws com.c.a.b.b_2 {
        if (entities == null) {
            return;
        }
        db.beginTransaction();
        try {
            for (Object entity : entities) {
                c(entity);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** delete: deletes the row of this entity (by id). */
    public synchronized void c(Object entity) throws com.c.a.b.b_2 {
        try {
            Table t = table(entity.getClass());
            if (t.id == null) {
                throw new com.c.a.b.b_2("no id in " + entity.getClass().getName());
            }
            db.delete(q(t.name), q(t.id.name) + " = ?", new String[]{String.valueOf(t.id.sqlValue(entity))});
        } catch (com.c.a.b.b_2 ex) {
            throw ex;
        } catch (Exception ex) {
            throw wrap(ex);
        }
    }

    /** deleteAll: empties the table of this class. */
    public synchronized void a(Class<?> type) throws com.c.a.b.b_2 {
        try {
            db.delete(q(table(type).name), null, null);
        } catch (Exception ex) {
            throw wrap(ex);
        }
    }

    /** delete: deletes the rows of this class that match. */
    public synchronized void a(Class<?> type, com.c.a.a.c.h where) throws com.c.a.b.b_2 {
        try {
            db.delete(q(table(type).name), where.getSql(), where.getArgs());
        } catch (Exception ex) {
            throw wrap(ex);
        }
    }

    /** update: writes the given columns (all when none are given) of entity into the rows that match. */
    public synchronized void a(Object entity, com.c.a.a.c.h where, String... columns) throws com.c.a.b.b_2 {
        try {
            Table t = table(entity.getClass());
            db.update(q(t.name), t.values(entity, columns.length == 0 ? null : columns), where.getSql(), where.getArgs());
        } catch (Exception ex) {
            throw wrap(ex);
        }
    }

    /** findFirst */
    public synchronized <T> T a(com.c.a.a.c.e selector) throws com.c.a.b.b_2 {
        List<T> list = find(selector.getEntityType(), selector.getWhere(), 1);
        return list.isEmpty() ? null : list.get(0);
    }

    /** findAll */
    public synchronized <T> List<T> b(com.c.a.a.c.e selector) throws com.c.a.b.b_2 {
        return find(selector.getEntityType(), selector.getWhere(), 0);
    }

    /** findFirst */
    public synchronized <T> T b(Class<T> type) throws com.c.a.b.b_2 {
        List<T> list = find(type, null, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    /** findAll, in the order the rows were written */
    public synchronized <T> List<T> c(Class<T> type) throws com.c.a.b.b_2 {
        return find(type, null, 0);
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> find(Class<?> type, com.c.a.a.c.h where, int limit) throws com.c.a.b.b_2 {
        List<T> list = new ArrayList<T>();
        Cursor cursor = null;
        try {
            Table t = table(type);
            cursor = db.query(q(t.name), null, where == null ? null : where.getSql(),
                    where == null ? null : where.getArgs(), null, null, null, limit > 0 ? String.valueOf(limit) : null);
            while (cursor.moveToNext()) {
                list.add((T) t.read(this, cursor));
            }
        } catch (Exception ex) {
            throw wrap(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    private Table table(Class<?> type) {
        Table t;
        synchronized (TABLES) {
            t = TABLES.get(type);
            if (t == null) {
                t = new Table(type);
                TABLES.put(type, t);
            }
        }
        db.execSQL(t.createSql());
        return t;
    }

    private void dropTables() {
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name NOT LIKE ?", new String[]{"table", "sqlite_%"});
        List<String> names = new ArrayList<String>();
        while (c.moveToNext()) {
            names.add(c.getString(0));
        }
        c.close();
        for (String name : names) {
            db.execSQL("DROP TABLE IF EXISTS " + q(name));
        }
    }

    private static String q(String name) {
        return '"' + name + '"';
    }

    private static boolean isZero(Object value) {
        return value == null || ((Number) value).longValue() == 0;
    }

    private static com.c.a.b.b_2 wrap(Exception ex) {
        return ex instanceof com.c.a.b.b_2 ? (com.c.a.b.b_2) ex : new com.c.a.b.b_2(ex);
    }

    /** One entity class: its table name, id column and other columns. */
    private static class Table {
        final Class<?> type;
        final String name;
        Column id;
        final List<Column> columns = new ArrayList<Column>();

        Table(Class<?> type) {
            this.type = type;
            h table = type.getAnnotation(h.class);
            name = table != null ? table.a() : type.getName().replace('.', '_');
            Column named = null;
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic() || f.isAnnotationPresent(i.class)) {
                        continue;
                    }
                    Column col = new Column(f);
                    if (f.isAnnotationPresent(e.class)) {
                        id = col;
                    } else if (named == null && ("id".equals(col.name) || "_id".equals(col.name))) {
                        named = col;
                        columns.add(col);
                    } else {
                        columns.add(col);
                    }
                }
            }
            if (id == null && named != null) {
                id = named;
                columns.remove(named);
            }
        }

        boolean isAutoId() {
            Class<?> t = id.field.getType();
            return t == int.class || t == long.class || t == Integer.class || t == Long.class;
        }

        String createSql() {
            StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(q(name)).append(" (");
            if (id != null) {
                sb.append(q(id.name)).append(isAutoId() ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " TEXT PRIMARY KEY");
            }
            for (Column c : columns) {
                if (sb.charAt(sb.length() - 1) != '(') {
                    sb.append(", ");
                }
                sb.append(q(c.name)).append(c.sqlType());
            }
            return sb.append(')').toString();
        }

        ContentValues values(Object entity, String[] only) throws Exception {
            ContentValues values = new ContentValues();
            for (Column c : columns) {
                if (only == null || contains(only, c.name)) {
                    c.put(values, entity);
                }
            }
            return values;
        }

        Object read(a_2 dao, Cursor cursor) throws Exception {
            java.lang.reflect.Constructor<?> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            Object entity = ctor.newInstance();
            if (id != null) {
                id.read(dao, cursor, entity);
            }
            for (Column c : columns) {
                c.read(dao, cursor, entity);
            }
            return entity;
        }

        private static boolean contains(String[] names, String name) {
            for (String n : names) {
                if (name.equals(n)) {
                    return true;
                }
            }
            return false;
        }
    }

    /** One stored field. */
    private static class Column {
        final Field field;
        final String name;
        final d foreign;

        Column(Field field) {
            this.field = field;
            field.setAccessible(true);
            com.c.a.a.a.b_2 column = field.getAnnotation(com.c.a.a.a.b_2.class);
            foreign = field.getAnnotation(d.class);
            name = foreign != null ? foreign.a() : column != null ? column.a() : field.getName();
        }

        Object get(Object entity) throws IllegalAccessException {
            return field.get(entity);
        }

        void setNumber(Object entity, long value) throws IllegalAccessException {
            Class<?> t = field.getType();
            field.set(entity, t == int.class || t == Integer.class ? (Object) (int) value : (Object) value);
        }

        String sqlType() {
            Class<?> t = field.getType();
            if (foreign != null || t == String.class || t == char.class || t == Character.class) {
                return " TEXT";
            }
            if (t == float.class || t == double.class || t == Float.class || t == Double.class) {
                return " REAL";
            }
            return " INTEGER";
        }

        /** The value as SQLite stores it. */
        Object sqlValue(Object entity) throws Exception {
            Object v = field.get(entity);
            if (v != null && foreign != null) {
                Field target = findField(v.getClass(), foreign.b());
                target.setAccessible(true);
                v = target.get(v);
            }
            if (v instanceof Boolean) {
                return (Boolean) v ? 1 : 0;
            }
            if (v instanceof java.util.Date) {
                return ((java.util.Date) v).getTime();
            }
            return v;
        }

        void put(ContentValues values, Object entity) throws Exception {
            Object v = sqlValue(entity);
            if (v == null) {
                values.putNull(name);
            } else if (v instanceof Integer || v instanceof Short || v instanceof Byte || v instanceof Long) {
                values.put(name, ((Number) v).longValue());
            } else if (v instanceof Float || v instanceof Double) {
                values.put(name, ((Number) v).doubleValue());
            } else {
                values.put(name, String.valueOf(v));
            }
        }

        void read(a_2 dao, Cursor cursor, Object entity) throws Exception {
            int index = cursor.getColumnIndex(name);
            if (index < 0 || cursor.isNull(index)) {
                return;
            }
            Class<?> t = field.getType();
            if (foreign != null) {
                field.set(entity, dao.a(com.c.a.a.c.e.a(t).a(columnOf(t, foreign.b()), "=", cursor.getString(index))));
            } else if (t == int.class || t == Integer.class) {
                field.set(entity, cursor.getInt(index));
            } else if (t == long.class || t == Long.class) {
                field.set(entity, cursor.getLong(index));
            } else if (t == short.class || t == Short.class) {
                field.set(entity, cursor.getShort(index));
            } else if (t == boolean.class || t == Boolean.class) {
                field.set(entity, cursor.getInt(index) != 0);
            } else if (t == double.class || t == Double.class) {
                field.set(entity, cursor.getDouble(index));
            } else if (t == float.class || t == Float.class) {
                field.set(entity, cursor.getFloat(index));
            } else if (t == java.util.Date.class) {
                field.set(entity, new java.util.Date(cursor.getLong(index)));
            } else {
                field.set(entity, cursor.getString(index));
            }
        }

        private static String columnOf(Class<?> type, String fieldName) throws NoSuchFieldException {
            com.c.a.a.a.b_2 column = findField(type, fieldName).getAnnotation(com.c.a.a.a.b_2.class);
            return column != null ? column.a() : fieldName;
        }

        /** The field of that name, or the one stored in the column of that name. */
        private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    com.c.a.a.a.b_2 column = f.getAnnotation(com.c.a.a.a.b_2.class);
                    if (f.getName().equals(name) || (column != null && column.a().equals(name))) {
                        return f;
                    }
                }
            }
            throw new NoSuchFieldException(name);
        }
    }
}
