/*
 * Holds the JSON key names and fixed string values used when building report entries.
 */
package com.mivitra.analytics.model

class ReportDetails {
    companion object {
        /**
         * The OS keys and STACK_TRACE go into the nested info object, while EVENT, FROM and
         * APP_VERSION go on the top level of each entry.
         */
        const val OS_VERSION = "osVersion"
        const val OS_BUILD = "osBuild"
        const val EVENT = "event"
        const val ERROR = "error"
        const val INFO = "info"
        const val FROM = "from"
        const val APP_VERSION = "version"
        const val STACK_TRACE = "stacktrace"

        /**
         * ReportManager writes IME and TIME at the top level and INIT_TIME inside info.
         */
        const val IME = "ime"
        const val INIT_TIME = "initTime"
        const val TIME = "time"

        const val CONNECTED = "connected"
        const val DISCONNECTED = "disconnected"
        const val REQUEST_JOB = "rqJob"
        const val CONNECT_MANUAL = "manualConnect"
        const val CRASH = "crash"
        const val DROP = "drop"

        const val STATUS = "status"
        const val TYPE = "type"
        const val ID = "socketId"
        const val USER_ID = "userId"
        const val PHONE = "phone"
        const val FLEET_ID = "fleetId"
        const val BOOK_ID = "bookId"
    }
}
