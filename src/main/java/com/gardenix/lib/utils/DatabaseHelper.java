/*
 * Builds SQL text by string concatenation from ContentValues for inserts and updates. It also
 * opens a SQLite database file and makes sure a table exists with every requested column. The two
 * builders return null when they have nothing to write; otherwise they return a statement for the
 * caller to run, with values in single quotes and any embedded quote doubled. openOrCreateDatabase
 * creates the table if absent, reads its current column names, and adds each missing column with
 * ALTER TABLE, so callers can grow a schema by appending pairs to the list.
 */
package com.gardenix.lib.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class DatabaseHelper {
    /***
     * 拼接插入语句
     * @param tableName 表名
     * @param insertValue 值
     * @return 最终语句
     */
    public static String getSqlForInsert(String tableName, ContentValues insertValue) {
        int size = insertValue.size();
        // With nothing to insert, the method returns null rather than a statement, so callers must
        // check for it.
        if (size == 0) {
            return null;
        }
        String ret = null;
        StringBuffer buffer = new StringBuffer();
        buffer.append("insert into ");
        buffer.append(tableName);
        buffer.append(" (");
        Set<Map.Entry<String, Object>> set = insertValue.valueSet();
        for (Map.Entry<String, Object> entry : set) {
            buffer.append(entry.getKey());
            buffer.append(",");
        }
        // Drops the trailing comma left by the loop; the values are non-empty here, so the last
        // character is that comma.
        buffer.deleteCharAt(buffer.length() - 1);
        buffer.append(") values (");
        // Iterates the same set again so the values line up with the column order above. Every
        // value is quoted, numbers included, null becomes '' and a quote inside a string is
        // doubled: {name=it's, n=5} gives ('it''s','5').
        for (Map.Entry<String, Object> entry : set) {
            buffer.append("'");
            Object value = entry.getValue();
            if (value == null) {
                value = "";
            }
            if (value instanceof String) {
                value = ((String) value).replace("'", "''");
            }

            buffer.append(value);
            buffer.append("',");
        }
        buffer.deleteCharAt(buffer.length() - 1);
        buffer.append(")");
        ret = buffer.toString();
        return ret;
    }

    /***
     * 拼接更新语句
     * @param tableName 表名
     * @param updateValue 数据值
     * @param wherevalue where中的值
     * @return 拼好的语句
     */
    public static String getSqlForUpdate(String tableName, ContentValues updateValue, ContentValues wherevalue) {
        int size = updateValue.size();
        if (size == 0) {
            return null;
        }
        int wheresize = wherevalue.size();
        if (wheresize == 0) {
            return null;
        }
        String ret = null;
        StringBuffer buffer = new StringBuffer();
        buffer.append("update ");
        buffer.append(tableName);
        buffer.append(" set ");
        Set<Map.Entry<String, Object>> set = updateValue.valueSet();
        for (Map.Entry<String, Object> entry : set) {
            buffer.append(entry.getKey());
            // Set values are quoted as in getSqlForInsert. Only String values get their quotes
            // doubled, and other values are appended through their string form.
            buffer.append("='");
            Object value = entry.getValue();
            if (value == null) {
                value = "";
            } else if (value instanceof String) {
                value = ((String) value).replace("'", "''");
            }

            buffer.append(value);
            buffer.append("',");
        }
        buffer.deleteCharAt(buffer.length() - 1);
        // Conditions are joined with and; for example, {id=3, tag=a'b} becomes where id=3 and
        // tag='a''b'.
        buffer.append(" where ");
        Set<Map.Entry<String, Object>> whereSet = wherevalue.valueSet();
        int i = 0;
        for (Map.Entry<String, Object> entry : whereSet) {
            if(i > 0){
                buffer.append(" and ");
            }
            buffer.append(entry.getKey());
            buffer.append("=");
            Object value = entry.getValue();
            if (value == null) {
                value = "";
            }
            // Unlike the set clause, only strings are quoted here, so numbers compare as numbers.
            // A null value was turned into "" above, so it becomes ''.
            if (value instanceof String) {
                value = ((String) value).replace("'", "''");
                buffer.append("'");
                buffer.append(value);
                buffer.append("'");
            }else{
                buffer.append(value);
            }
            i++;
        }
        ret = buffer.toString();
        return ret;
    }


    /**
     * 获取数据库，同时判断数据库中存在对应的表，没有就创建；表中缺少的列会被添加
     * @param path 数据库文件路径
     * @param table 表名
     * @param columNames 列名与列类型
     * @return 打开的数据库
     */
    public static SQLiteDatabase openOrCreateDatabase(String path, String table, ArrayList<Pair<String, String>> columNames) {
        StringBuffer ret = new StringBuffer();
        // Column definitions come straight from the pairs as "name type": [(id, INTEGER), (title,
        // TEXT)] gives CREATE TABLE IF NOT EXISTS t(id INTEGER,title TEXT).
        ret.append("CREATE TABLE IF NOT EXISTS ");
        ret.append(table);
        ret.append("(");
        for (Pair<String, String> pair : columNames) {
            ret.append(pair.first);
            ret.append(" ");
            ret.append(pair.second);
            ret.append(",");
        }
        ret.deleteCharAt(ret.length() - 1);
        ret.append(")");
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(path, null);
        if (database != null) {
            // The table must exist before the query below, which reads its columns through an
            // unfiltered cursor that is closed right after.
            database.execSQL(ret.toString());
            Cursor cursor = database.query(table, null, null, null, null, null, null);
            String[] columnNames = cursor.getColumnNames();
            cursor.close();
            String columnNameStr = "";
            if (columnNames != null) {
                for (int i = 0; i < columnNames.length; i++) {
                    String columnName = columnNames[i];
                    // Existing names are joined with a trailing comma after each, for example
                    // "id,title,".
                    columnNameStr += columnName + ",";
                }
            }
            for (int j = 0; j < columNames.size(); j++) {
                Pair<String, String> pair = columNames.get(j);
                String text;
                // The first wanted column is matched as "id," and later ones with commas on both
                // sides, such as ",title,". With existing "id,title," and a new pair (age, TEXT),
                // ",age," is not found, so ALTER TABLE t ADD age TEXT runs.
                if (j == 0) {
                    text = pair.first + ",";
                } else {
                    text = "," + pair.first + ",";
                }
                if (!columnNameStr.contains(text)) {
                    database.execSQL("ALTER TABLE " + table + " ADD " + pair.first + " " + pair.second);
                }
            }
        }
        // The database is returned open, and closing it is left to the caller.
        return database;
    }

}
