/*
 * Injection qualifier with no members, kept at runtime, that separates bindings of one type.
 */
package com.mivitra.mdispatch.library.anotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface ForCn {
}
