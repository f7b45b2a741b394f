package com.mivitra.lib.library.anotation

import javax.inject.Scope
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

/**
 * This is a Scope annotation. Scoped bindings with this annotation will have exactly one instance
 * per [fragment][android.support.v4.app.Fragment].
 */
@Scope
@Target(AnnotationTarget.CLASS, AnnotationTarget.FILE,
        AnnotationTarget.FUNCTION,
        AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER)
/**
 * Runtime retention keeps the scope visible to reflection; the target list limits where it may be
 * placed, and it omits fields and parameters.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class FragmentScoped
