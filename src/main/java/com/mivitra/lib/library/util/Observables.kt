/*
 * Builds a transformer for compose() that subscribes on a new thread and delivers items, errors
 * and completion on the Android main thread.
 */
package com.mivitra.lib.library.util

import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object Observables {
    @JvmStatic
    fun <T : Any> apply(): ObservableTransformer<T, T> {
        return ObservableTransformer { upstream: Observable<T> ->
            upstream
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
        }
    }
}
