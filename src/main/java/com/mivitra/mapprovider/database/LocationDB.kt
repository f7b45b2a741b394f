/*
 * Stores the last known coordinates and a region flag in a single-row SQLite table, behind one
 * shared helper instance. Writers update every row and insert only when the update touches none,
 * so readers take the first row a plain select returns. Coordinates and the flag are written by
 * separate calls, so one row holds values set by both. On a version change the table is rebuilt
 * from the current schema, keeping data only in the columns whose names the schema still declares.
 */
package com.mivitra.mapprovider.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.location.Location
import android.text.TextUtils

class LocationDB private constructor(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * Column definitions joined by a comma and a space; getExistingColumns splits on exactly that
     * separator, so new columns must follow the same "name TYPE" pattern.
     */
    private val columnSchema = IN_CHINA_COLUMN + " TEXT" + ", " +
        LAT_COLUMN + " DOUBLE" + ", " +
        LNG_COLUMN + " DOUBLE"

    val lastKnowLocation: Location?
        get() {
            val cursor = readableDatabase.rawQuery("select $LAT_COLUMN,$LNG_COLUMN from $TABLE_NAME", null)
            // A stored position of exactly 0.0, 0.0 counts as no location, so the getter returns
            // null in that case as well as for an empty table.
            if (cursor.moveToFirst() && (cursor.getDouble(0) != 0.0 || cursor.getDouble(1) != 0.0)) {
                val lastLocation = Location("")
                lastLocation.latitude = cursor.getDouble(0)
                lastLocation.longitude = cursor.getDouble(1)
                cursor.close()
                return lastLocation
            }
            cursor.close()
            return null
        }

    val isInChina: Boolean
        get() {
            var isInChina = false
            try {
                val cursor = readableDatabase.rawQuery("select $IN_CHINA_COLUMN from $TABLE_NAME", null)
                // setInChina stores 1 or -1, so only a positive value reads as true; an empty
                // table or a failing query leaves the result false.
                if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                    isInChina = true
                }
                cursor.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return isInChina
        }

    override fun onCreate(sqLiteDatabase: SQLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE $TABLE_NAME($columnSchema)")
    }

    override fun onUpgrade(
        sqLiteDatabase: SQLiteDatabase,
        oldVersion: Int,
        newVersion: Int,
    ) {
        val existingColumns = getExistingColumns(sqLiteDatabase, TABLE_NAME)
        val commaSeparatedColumns = TextUtils.join(", ", existingColumns)

        // The table is renamed, recreated, filled and then the copy is dropped; the copy step
        // names only surviving columns, so a removed column loses its data and a newly added one
        // starts empty.
        sqLiteDatabase.execSQL("ALTER TABLE $TABLE_NAME RENAME TO ${TABLE_NAME}_backup")

        sqLiteDatabase.execSQL("CREATE TABLE $TABLE_NAME($columnSchema)")

        sqLiteDatabase.execSQL("INSERT INTO $TABLE_NAME($commaSeparatedColumns) SELECT $commaSeparatedColumns FROM ${TABLE_NAME}_backup")

        sqLiteDatabase.execSQL("DROP TABLE ${TABLE_NAME}_backup")
    }

    private fun getExistingColumns(
        sqLiteDatabase: SQLiteDatabase,
        tableName: String,
    ): List<String> {
        val existingColumns = mutableListOf<String>()
        val cursor = sqLiteDatabase.rawQuery("pragma table_info($tableName);", null)
        val listColumn = columnSchema.split(Regex(", ")).dropLastWhile { it.isEmpty() }.toTypedArray()
        while (cursor.moveToNext()) {
            val pos = cursor.getColumnIndex("name")
            val existingName = cursor.getString(pos)
            for (column in listColumn) {
                if (existingName == column.split(Regex(" ")).dropLastWhile { it.isEmpty() }.toTypedArray()[0]) {
                    existingColumns.add(existingName)
                    break
                }
            }
        }
        cursor.close()
        return existingColumns
    }

    fun addLastKnowLocation(location: Location) {
        val db = writableDatabase
        val contentValues = ContentValues()
        contentValues.put(LAT_COLUMN, location.latitude)
        contentValues.put(LNG_COLUMN, location.longitude)
        // This is an upsert without a key: the update with no where clause hits every row, and the
        // insert runs only on an empty table, which keeps the table at one row.
        if (db.update(TABLE_NAME, contentValues, null, null) == 0) {
            db.insert(TABLE_NAME, null, contentValues)
        }
    }

    fun setInChina(inChina: Boolean) {
        val db = writableDatabase
        val contentValues = ContentValues()
        contentValues.put(IN_CHINA_COLUMN, if (inChina) 1 else -1)
        if (db.update(TABLE_NAME, contentValues, null, null) == 0) {
            db.insert(TABLE_NAME, null, contentValues)
        }
    }

    companion object {
        private var instance: LocationDB? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): LocationDB {
            // The init block stores each new instance, so later calls return the first one
            // created.
            return instance ?: LocationDB(context)
        }

        private const val DATABASE_NAME = "location.db"
        private const val TABLE_NAME = "location"
        private const val DATABASE_VERSION = 462800
        private const val IN_CHINA_COLUMN = "isInChina"
        private const val LAT_COLUMN = "lat"
        private const val LNG_COLUMN = "lng"
    }

    init {
        instance = this
    }
}
