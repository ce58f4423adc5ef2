/*
 * Manages the app's SQLite database through one lazily created helper. On first creation it makes
 * the WORKER_DATA and WORKER_EVENTS tables and fills WORKER_EVENTS with 100 placeholder rows.
 * SQLQuery turns a query's rows into a JSONArray of objects keyed by column name, and SQL compiles
 * and runs any statement with string-bound parameters, reporting success as a boolean.
 */
package net.fenmetor.hackguardenterprise.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared helper for the "fenmetor" database at schema version 2.
 */
public class DBStorage extends SQLiteOpenHelper {

    // If you change the database schema, you must increment the database version.
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "fenmetor";

    private static final String CREATE_TABLE_ALERTS =
            "CREATE TABLE ALERTS (" +
                    "ID INT PRIMARY KEY     NOT NULL, " +
                    "NAME           TEXT    NOT NULL,  " +
                    "AGE            INT     NOT NULL,  " +
                    "ADDRESS        CHAR(50),  " +
                    "Timestamp DATETIME DEFAULT CURRENT_TIMESTAMP" +
                    ")";

    private static final String CREATE_TABLE_WORKER_DATA =
            "CREATE TABLE WORKER_DATA (" +
                    "ID INTEGER PRIMARY KEY   AUTOINCREMENT, " +
                    "DATA           BLOB    NOT NULL,  " +
                    "WORKERTYPE        CHAR(50),  " +
                    "Timestamp DATETIME DEFAULT CURRENT_TIMESTAMP" +
                    ")";

    private static final String CREATE_TABLE_WORKER_EVENTS =
            "CREATE TABLE WORKER_EVENTS (" +
                    "ID INTEGER PRIMARY KEY    AUTOINCREMENT, " +
                    "WORKERTYPE        CHAR(50),  " +
                    "EVENTTYPE        CHAR(50),  " +
                    "DETAILS           BLOB    NOT NULL,  " +
                    "Timestamp DATETIME DEFAULT CURRENT_TIMESTAMP" +
                    ")";

    private static final String DICTIONARY_TABLE_NAME = "logs";

    private static DBStorage mInstance = null;

    /**
     * Only the first call's context reaches the constructor; later calls return the same helper
     * whatever context they pass.
     */
    public static DBStorage getInstance(Context ctx) {

        if (mInstance == null) {
            mInstance = new DBStorage(ctx);
        }
        return mInstance;
    }

    /**
     * Constructor should be private to prevent direct instantiation.
     * make call to static method "getInstance()" instead.
     */
    private DBStorage(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // SQLiteOpenHelper runs this only when the database file is first created, so the
        // placeholder rows are inserted once per database file, not on each open.
        db.execSQL(CREATE_TABLE_WORKER_DATA);
        db.execSQL(CREATE_TABLE_WORKER_EVENTS);
        create100DummyWorkerEventRecords(db);
    }

    private void create100DummyWorkerEventRecords(SQLiteDatabase db){

        //single multi-row insert of 100 placeholder events
        String sql = "INSERT INTO WORKER_EVENTS (workertype, eventtype, details, timestamp) values";
        // Each pass appends one row with null types, an empty DETAILS that satisfies NOT NULL, and
        // a fixed timestamp in place of the default; after two passes the text ends "(...),
        // (...),".
        for(int x = 0; x < 100; x++){
            sql += " (null, null, \'\', '2001-01-01 00:00:01'),";
        }

        // Drops the trailing comma left by the last row so the statement parses.
        sql = sql.substring(0, sql.length()-1);
        sql += ";";
        SQLiteStatement statement = db.compileStatement(
               sql);
        // All 100 rows go in as one statement; executeInsert returns only the last row's id.
        statement.executeInsert();
    }

    /**
     * Does nothing, so a database created at an older version keeps its tables unchanged when
     * opened at version 2.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private JSONArray cursorToJson(Cursor cursor) {

        JSONArray resultSet = new JSONArray();

        // On an empty cursor moveToFirst fails and isAfterLast is already true, so the result is
        // an empty array.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            int totalColumn = cursor.getColumnCount();
            JSONObject rowObject = new JSONObject();

            for ( int i = 0 ; i < totalColumn ; i++ )
            {
                try
                {

                    // Each value is stored under its column name with a Java type chosen from its
                    // SQLite storage class in this row, so one column can differ in type from row
                    // to row.
                    switch (cursor.getType(i))
                    {
                        case Cursor.FIELD_TYPE_NULL:
                            // kept as JSON null so the column stays in the row
                            rowObject.put(cursor.getColumnName(i), JSONObject.NULL);
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            rowObject.put(cursor.getColumnName(i), cursor.getInt(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            rowObject.put(cursor.getColumnName(i), cursor.getFloat(i));
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            rowObject.put(cursor.getColumnName(i), cursor.getString(i));
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            rowObject.put(cursor.getColumnName(i), cursor.getBlob(i));
                            break;
                        default:
                            rowObject.put(cursor.getColumnName(i), cursor.getString(i));

                    }
                }
                catch ( JSONException e )
                {
                    // One failed put discards the whole result and returns null rather than a
                    // partial array.
                    return null;
                }
            }

            resultSet.put(rowObject);
            cursor.moveToNext();
        }

        return resultSet;
    }

    //builds JSON from whatever columns the query returns
    public JSONArray SQLQuery(String tableName, String[] columns, String selection,
                              String[] selectionArgs, String orderBy, String limit,
                              String groupBy, String having) {

        // A null columns array selects every column, as in SQLiteDatabase.query.
        SQLiteDatabase db = mInstance.getReadableDatabase();
        // query takes groupBy and having before orderBy, which is a different order from this
        // method's parameters.
        // The cursor is closed once its rows are read.
        try (Cursor cursor = db.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit)) {
            return cursorToJson(cursor);
        }
    }

    //executes the SQL passed as an argument, binding the positional params as strings
    public boolean SQL(String SQL, boolean insert, String[] bindParams){
        // The statement is closed on every path out of the try.
        try (SQLiteStatement statement = mInstance.getWritableDatabase().compileStatement(
                    SQL)) {
            // A null array leaves nothing bound; otherwise element 0 binds to placeholder 1,
            // element 1 to placeholder 2, and so on.
            if(bindParams != null)
                statement.bindAllArgsAsStrings(bindParams);

            // executeInsert gives the new row id or -1 on failure; executeUpdateDelete gives the
            // number of rows changed, so an update matching 0 rows still returns true.
            if(insert){
                if(statement.executeInsert() > -1)
                    return true;
            }else{
                if(statement.executeUpdateDelete() > -1)
                    return true;
            }

            return false;

        }catch(Exception e){
            // Any exception, including a compile error in the SQL, is printed and reported as
            // false.
            e.printStackTrace();
        }
        return false;
    }

}
