/*
 * Keeps user profiles in an SQLite table under the sdcard path and mirrors the whole table in a
 * static in-memory list. Each public operation builds the same directory path and opens the shared
 * connection through openDatabase; writes then drop the cached list and the last looked-up user so
 * the next read reloads from disk. Reads go through getUsers, which fills the cache once and
 * serves arrays of it afterwards, and getUser and exist scan that result. Extra key/value pairs
 * are flattened into one text column using two separator tokens.
 */
package com.gardenix.lib.common.mqttchat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gardenix.lib.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class UserDb {
    public static final String DBNAME = "users.db";
    /**
     * Appended to the sdcard path from Utils; each operation creates this directory if it is
     * missing.
     */
    public static final String DBPATH = "/DoWhatLib/appdata/user";
    public static final String TABLE = "users";
    public static final String FIELD_USERID = "userid";
    public static final String FIELD_USERICON = "usericon";
    public static final String FIELD_USERNAME = "username";
    public static final String FIELD_USER_ROLE="role";
    public static final String FIELD_SELLERICON = "sellericon";
    public static final String FIELD_SELLERNAME = "sellername";
    public static final String FIELD_USERINFOURL = "userinfourl";
    public static final String FIELD_USERINFOWIFIURL = "userinfowifiurl";
    public static final String FIELD_GRADE = "grade";
    public static final String FIELD_ADDR = "addr";
    public static final String FIELD_EXTRAS = "extras";

    /**
     * Path that the open handle belongs to; together with database it lets repeated calls with the
     * same path reuse one connection.
     */
    private static String databasePath;
    private static SQLiteDatabase database;
    /**
     * Treats the argument as a directory, creating it if needed, and opens or creates DBNAME
     * inside it. A different path closes the previous handle first. Returns null for a null path,
     * a directory that cannot be made, or any SQL error, which also drops the handle.
     */
    private static SQLiteDatabase openDatabase(String databasepath) {
        if (databasepath == null)
            return null;

        File dir = new File(databasepath);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }

        if (databasePath != null && databasePath.equals(databasepath) && database != null) {
            return database;
        } 

        try {
            if (database != null && database.isOpen())
                database.close();
            database = null;
            
            database = SQLiteDatabase.openOrCreateDatabase(databasepath + "/" + DBNAME, null);
            
            // A new table starts with only the id column; the checks below add the others, so the
            // same code both creates the table and upgrades an older one.
            String sql = "CREATE TABLE IF NOT EXISTS " + TABLE + "(" + FIELD_USERID + " varchar)";
            database.execSQL(sql);

            // 由于数据表后期可能新加字段，因此必须判断是否存在该字段再决定是否需要新加
            if (database != null) {
                // The unfiltered query is used only to read current column names, which are joined
                // as "userid,usericon,..." and searched by substring.
                Cursor cursor = database.query(TABLE, null, null, null, null, null, null);
                String[] columns = cursor.getColumnNames();
                cursor.close();
                String columnStr = "";
                if (columns != null) {
                    for (int i = 0; i < columns.length; i++) {
                        columnStr += columns[i] + ",";
                    }
                }

                if (!columnStr.contains(FIELD_USERID)) {
                    sql = "ALTER TABLE " + TABLE + " ADD " + FIELD_USERID + " varchar";
                    database.execSQL(sql);
                }
                if (!columnStr.contains(FIELD_USERICON)) {
                    sql = "ALTER TABLE " + TABLE + " ADD " + FIELD_USERICON + " varchar";
                    database.execSQL(sql);
                }
                if (!columnStr.contains(FIELD_USERNAME)) {
                    sql = "ALTER TABLE " + TABLE + " ADD " + FIELD_USERNAME + " varchar";
                    database.execSQL(sql);
                }
                if (!columnStr.contains(FIELD_USER_ROLE)) {
                    sql="ALTER TABLE "+TABLE+" ADD "+FIELD_USER_ROLE+" varchar";
                    database.execSQL(sql);
                }
                if (!columnStr.contains(FIELD_SELLERICON)) {
                    sql = "ALTER TABLE " + TABLE + " ADD " + FIELD_SELLERICON + " varchar";
                    database.execSQL(sql);
                }
                if (!columnStr.contains(FIELD_SELLERNAME)) {
                    sql = "ALTER TABLE " + TABLE + " ADD " + FIELD_SELLERNAME + " varchar";
                    database.execSQL(sql);
                }
                if (!columnStr.contains(FIELD_USERINFOURL)) {
                    sql = "ALTER TABLE " + TABLE + " ADD " + FIELD_USERINFOURL + " varchar";
                    database.execSQL(sql);
                }
                if (!columnStr.contains(FIELD_USERINFOWIFIURL)) {
                    sql = "ALTER TABLE " + TABLE + " ADD " + FIELD_USERINFOWIFIURL + " varchar";
                    database.execSQL(sql);
                }
                if (!columnStr.contains(FIELD_GRADE)) {
                    // grade is the only integer column; this class never writes or reads it or the
                    // seller columns.
                    sql = "ALTER TABLE " + TABLE + " ADD " + FIELD_GRADE + " integer";
                    database.execSQL(sql);
                }
                if (!columnStr.contains(FIELD_ADDR)) {
                    sql="ALTER TABLE "+TABLE+" ADD "+FIELD_ADDR+" varchar";
                    database.execSQL(sql);
                }
                if (!columnStr.contains(FIELD_EXTRAS)) {
                    sql = "ALTER TABLE " + TABLE + " ADD " + FIELD_EXTRAS + " varchar";
                    database.execSQL(sql);
                }

                // The path is recorded only after the schema is complete, so a failure above makes
                // the next call redo the whole setup.
                databasePath = databasepath;
                return database;
            }
        } catch (Exception e) {
            database = null;
            String error = e.getMessage();
            System.out.println("" + error);
            return null;
        }

        return null;
    }

    /**
     * Produces key&sep1&value&sep2& per entry, e.g. {"a":"1"} gives "a&sep1&1&sep2&"; pairs with a
     * null key or value are left out and order follows the HashMap.
     */
    private static String encodeExtras(UserInfo userInfo) {
        String extras = "";
        if (userInfo.extras.size() > 0) {
            Set<Map.Entry<String, String>> items = userInfo.extras.entrySet();
            for (Map.Entry<String, String> item : items) {
                String k = item.getKey();
                String v = item.getValue();
                if (k != null && v != null) {
                    extras += k + "&sep1&" + v + "&sep2&";
                }
            }
        }
        return extras;
    }

    /**
     * Reverses encodeExtras by splitting on the two tokens, so keys and values must not contain
     * either token. A pair with an empty value such as "k&sep1&" splits to one part and is
     * skipped, because String.split drops trailing empty strings.
     */
    private static void decodeExtras(UserInfo userInfo, String extras) {
        if (extras != null && extras.length() > 0) {
            String[] keyvalues = extras.split("&sep2&");
            if (keyvalues.length > 0) {
                for (int i = 0; i < keyvalues.length; i++) {
                    String[] keyvalue = keyvalues[i].split("&sep1&");
                    if (keyvalue.length > 1) {
                        // Adds to the existing map rather than replacing it, so the target should
                        // start empty.
                        userInfo.extras.put(keyvalue[0], keyvalue[1]);
                    }
                }
            }
        }
    }
    
    /**
     * Inserts or updates the row for userInfo.id; returns false for a missing id, an unavailable
     * database or any exception, which is swallowed.
     */
    public static boolean add(UserInfo userInfo) {
        if (userInfo == null || userInfo.id == null || userInfo.id.length() == 0)
            return false;

        final String databasepath = Utils.getSdcardPath() + DBPATH;
        File dir = new File(databasepath);
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }

        SQLiteDatabase db = openDatabase(databasepath + "/" + DBNAME);
        if (db != null) {
            try {
                String extrasStr = "";
                if (userInfo.extras.size() > 0) {
                    extrasStr = encodeExtras(userInfo);
                }

                ContentValues values = new ContentValues();
                values.put(FIELD_USERID, userInfo.id);
                values.put(FIELD_USERNAME, userInfo.name);
                values.put(FIELD_USER_ROLE,userInfo.role);
                values.put(FIELD_USERICON, userInfo.icon);
                values.put(FIELD_USERINFOURL, userInfo.userInfoUrl);
                values.put(FIELD_USERINFOWIFIURL, userInfo.userInfoWifiUrl);
                values.put(FIELD_ADDR, userInfo.addr);
                values.put(FIELD_EXTRAS, extrasStr);

                // exist reads the cache or the table, so the insert-or-update choice relies on the
                // cache being current, which the resets below maintain.
                if (exist(userInfo.id)) {
                    String where = FIELD_USERID + "=?";
                    db.update(TABLE, values, where, new String[]{userInfo.id});
                } else {
                    db.insert(TABLE, null, values);
                }
                // Both caches must go: getUsers would serve the old list, and getUser returns
                // lastUser while sUsers is set.
                sUsers = null;
                lastUser = null;
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }
    
    public static boolean clear() {
        final String databasepath = Utils.getSdcardPath() + DBPATH;
        File dir = new File(databasepath);
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }

        SQLiteDatabase db = openDatabase(databasepath + "/" + DBNAME);
        if (db != null) {
            try {
                // A null selection deletes every row but keeps the table and its columns.
                db.delete(TABLE, null, null);
                sUsers = null;
                lastUser = null;
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }
    
    public static boolean delete(String userId) {
        final String databasepath = Utils.getSdcardPath() + DBPATH;
        File dir = new File(databasepath);
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }

        SQLiteDatabase db = openDatabase(databasepath + "/" + DBNAME);
        if (db != null) {
            try {
                String where = FIELD_USERID + "=?";
                db.delete(TABLE, where, new String[]{userId});
                sUsers = null;
                lastUser = null;
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }
    
    /**
     * Linear scan over all users, loading the table first if nothing is cached.
     */
    public static boolean exist(String userId) {
        if (userId != null) {
            UserInfo[] users = getUsers();
            if (users != null) {
                for (int i = 0; i < users.length; ++i) {
                    if (users[i].id != null && users[i].id.equals(userId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Lets repeated lookups of the same id skip the scan; trusted only while sUsers is non-null.
     */
    private static UserInfo lastUser;
    /**
     * Returns the shared cached object, not a copy, so changes to it show up in later reads until
     * a write resets the cache.
     */
    public static UserInfo getUser(String userId) {
        if (userId == null)
            return null;
        
        if (sUsers != null && lastUser != null && lastUser.id != null && lastUser.id.equals(userId)) {
            return lastUser;
        }
        
        UserInfo[] users = getUsers();
        if (users != null) {
            for (int i = 0; i < users.length; ++i) {
                if (users[i].id != null && users[i].id.equals(userId)) {
                    lastUser = users[i];
                    return lastUser;
                }
            }
        }
            
        return null;
    }

    /**
     * Whole-table cache; null means not loaded yet or reset by a write.
     */
    public static ArrayList<UserInfo> sUsers = null;
    public static UserInfo[] getUsers() {
        if (sUsers != null) {
            // A new array each call, but its elements are the cached objects themselves.
            return sUsers.toArray(new UserInfo[sUsers.size()]);
        }
        final String databasepath = Utils.getSdcardPath() + DBPATH;
        File dir = new File(databasepath);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }

        SQLiteDatabase db = openDatabase(databasepath + "/" + DBNAME);
        if (db != null) {
            try {
                ArrayList<UserInfo> users = new ArrayList<>();
                Cursor cursor = db.query(TABLE, null, null, null, null, null, null);
                // Columns are matched by name, so table order does not matter and columns without
                // a branch, such as grade and the seller fields, are ignored.
                cursor.moveToFirst();
                int col_number = cursor.getColumnCount();
                while (!cursor.isAfterLast()) {
                    UserInfo userInfo = new UserInfo();
                    for (int i = 0; i < col_number; ++i) {
                        String col_name = cursor.getColumnName(i);
                        if (col_name.equals(FIELD_USERID)) {
                            userInfo.id = cursor.getString(i);
                        } else if (col_name.equals(FIELD_USERICON)) {
                            userInfo.icon = cursor.getString(i);
                        } else if (col_name.equals(FIELD_USERNAME)) {
                            userInfo.name = cursor.getString(i);
                        }  else if(col_name.equals(FIELD_USER_ROLE)){
                            userInfo.role=cursor.getString(i);
                        } else if (col_name.equals(FIELD_USERINFOURL)) {
                            userInfo.userInfoUrl = cursor.getString(i);
                        } else if (col_name.equals(FIELD_USERINFOWIFIURL)) {
                            userInfo.userInfoWifiUrl = cursor.getString(i);
                        } else if (col_name.equals(FIELD_ADDR)) {
                            userInfo.addr= cursor.getString(i);
                        } else if (col_name.equals(FIELD_EXTRAS)) {
                            String extras = cursor.getString(i);
                            decodeExtras(userInfo, extras);
                        }
                    }
                    
                    // Rows without an id are dropped, matching add, which refuses to store them.
                    if (userInfo.id != null && userInfo.id.length() > 0) {
                        users.add(userInfo);
                    }
                    cursor.moveToNext();
                }
                cursor.close();
                // An empty table is never cached, so each later call queries again and returns
                // null.
                if (users.size() > 0) {
                    UserInfo[] rst = users.toArray(new UserInfo[users.size()]);
                    sUsers = users;
                    return rst;
                }
            } catch (Exception e) {
                // A read failure returns null and leaves the cache unset.
                return null;
            }
        }
        return null;
    }
    
    /**
     * Joins with commas and no trailing separator, e.g. {"a","b"} gives "a,b"; null input gives an
     * empty string and a null element appears as "null".
     */
    public static String stringArrayToString(String[] strs) {
        String str = "";
        if (strs != null) {
            for (int i = 0; i < strs.length; ++i) {
                if (i > 0) {
                    str += ",";
                }
                str += strs[i];
            }
        }
        return str;
    }
}
