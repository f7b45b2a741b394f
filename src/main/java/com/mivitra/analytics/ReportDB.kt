/*
 * Stores report logs as JSON text in one SQLite table with a random id column and a log column.
 * addLog inserts rows. getLog reads up to 60 rows into a map keyed by id, trimming some events at
 * info logging level. deleteRow takes that map back and deletes those ids. getInstance shares a
 * single helper.
 */
package com.mivitra.analytics

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.mivitra.analytics.utils.Logger
import com.mivitra.lib.library.util.DBHelperUtil
import java.util.UUID

class ReportDB private constructor(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
    private val columns = "$ID_COLUMN TEXT,$LOG_COLUMN TEXT"

    init {
        // The new object stores itself here, so getInstance builds it only once.
        instance = this
    }

    /**
     * Returns null on an empty table; otherwise a map in query order, which may be empty if every
     * row read had no log.
     */
    fun getLog() : HashMap<String, JsonElement>? {
        val db = this.writableDatabase
        // limit to 60 records
        val cursor = db.rawQuery("SELECT * FROM $TABLE_NAME LIMIT 0, 60", null)
        if (cursor.moveToFirst()) {
            val jsonObjMap = LinkedHashMap<String, JsonElement>()
            val parser = JsonParser()
            while (!cursor.isAfterLast) {
                val id = cursor.getString(0)
                val log = cursor.getString(1)
                if (!log.isNullOrEmpty()) {
                    // Each stored log must be a JSON object, or parse or asJsonObject throws.
                    val elm = parser.parse(log)
                    val obj = elm.asJsonObject
                    jsonObjMap[id] = fixJson(obj)
                } else {
                    // remove row does not have log
                    db.delete(TABLE_NAME, "$ID_COLUMN=?", arrayOf(id))
                }
                cursor.moveToNext()
            }
            cursor.close()
            return jsonObjMap
        } else {
            cursor.close()
        }
        return null
    }

    // At logger level 4, strips body and response from the info of events outside the list
    private fun fixJson(fixedJson: JsonObject): JsonElement {
        val unNeedEvents = arrayOf("SocketEvent", "register", "accept", "acceptPre", "arrive", "pickup", "drop", "complete", "completeResult", "rq")
        if (Logger.LEVEL == Log.INFO) {
            val event = fixedJson.get("event") // eg. register
            // Each log needs an "event" string, and a trimmed one needs an "info" object. For
            // example, an "update" event loses info.body and info.response, while "register" keeps
            // them.
            if (!unNeedEvents.contains(event.asString)) {
                val fields = arrayOf("body", "response")
                val info = fixedJson.get("info")
                val infoObj = info.asJsonObject
                for (field in fields) {
                    if (infoObj.has(field)) {
                        infoObj.remove(field)
                    }
                }
            }
        }
        return fixedJson
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE $TABLE_NAME($columns)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        DBHelperUtil.upgradeTable(db, TABLE_NAME, columns)
    }

    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        DBHelperUtil.upgradeTable(db, TABLE_NAME, columns)
    }

    fun addLog(log: String) {
        val db = this.writableDatabase
        val values = ContentValues()
        // A random id, so two logs added in the same millisecond keep apart.
        values.put(ID_COLUMN, UUID.randomUUID().toString())
        values.put(LOG_COLUMN, log)
        db.insert(TABLE_NAME, null, values)
    }

    /**
     * Deletes one row per key; ids already gone match nothing, so passing the same batch twice
     * deletes nothing more.
     */
    fun deleteRow(elements: HashMap<String, JsonElement>) {
        val db = this.writableDatabase
        // delete all keys in elements
        for (id in elements.keys) {
            db.delete(TABLE_NAME, "$ID_COLUMN=?", arrayOf(id))
        }
    }

    companion object {
        private const val DB_NAME = "report.db"
        private const val TABLE_NAME = "report"
        private const val LOG_COLUMN = "log"
        private const val ID_COLUMN = "id"
        /**
         * Changing this number runs onUpgrade or onDowngrade, which both pass the table and the
         * current columns to DBHelperUtil.upgradeTable.
         */
        private const val DB_VERSION = 462900
        private var instance: ReportDB? = null
        
        @Synchronized
        fun getInstance(context: Context): ReportDB {
            return instance ?: ReportDB(context)
        }
    }
}
