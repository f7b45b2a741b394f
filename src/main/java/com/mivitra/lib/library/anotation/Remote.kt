/*
 * Declares a documented javax.inject qualifier annotation, kept at runtime, for telling apart
 * bindings of one type.
 */
package com.mivitra.lib.library.anotation

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.MustBeDocumented
import kotlin.annotation.Retention

@Qualifier
@MustBeDocumented
@Retention(AnnotationRetention.RUNTIME)
annotation class Remote
