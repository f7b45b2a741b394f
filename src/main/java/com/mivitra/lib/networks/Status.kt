/*
 * The three states a Resource can report: success, error, loading.
 */
package com.mivitra.lib.networks

enum class Status {
    SUCCESS,
    ERROR,
    LOADING
}
