/*
 * Rebuilds a SQLite table to a new comma-separated column definition list and keeps the data in
 * columns that the old and new layouts share. upgradeTable asks findExistingColumns for the shared
 * names. It then renames the table to a backup, creates the new table, copies the shared columns
 * across and drops the backup.
 */
package com.mivitra.lib.library.util

import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils

object DBHelperUtil {

    private fun findExistingColumns(database: SQLiteDatabase, tableName: String, columnDefinitions: String): List<String> {
        val result = ArrayList<String>()

        val cursor = database.rawQuery("pragma table_info(" + tableName + ");", null)

        val columns = columnDefinitions.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        while (cursor.moveToNext()) {
            val columnName = cursor.getString(cursor.getColumnIndex("name"))
            for (column in columns) {
                // A definition such as "age INTEGER DEFAULT 0" matches on its first word, age. An
                // old column that is missing from the definitions is left out of the copy.
                if (columnName == column.trim { it <= ' ' }.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]) {
                    result.add(columnName)
                    break
                }
            }
        }
        cursor.close()

        return result
    }

    @JvmStatic
    fun upgradeTable(db: SQLiteDatabase, tableName: String, columnDefinitions: String) {
        val columnList = findExistingColumns(db, tableName, columnDefinitions)

        val backupTable = tableName + "_backup"
        val columnString = TextUtils.join(", ", columnList)

        db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + backupTable)
        db.execSQL("CREATE TABLE " + tableName + "(" + columnDefinitions + ")")
        db.execSQL("INSERT INTO " + tableName + "(" + columnString + ") SELECT " + columnString + " FROM " + backupTable)
        db.execSQL("DROP TABLE " + backupTable)
    }
}
