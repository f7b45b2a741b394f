/*
 * Declares a documented javax.inject scope annotation that is kept at runtime for injectors to
 * read.
 */
package com.mivitra.lib.library.anotation

import javax.inject.Scope
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.MustBeDocumented
import kotlin.annotation.Retention

@Scope
@MustBeDocumented
@Retention(AnnotationRetention.RUNTIME)
annotation class ActivityScoped
