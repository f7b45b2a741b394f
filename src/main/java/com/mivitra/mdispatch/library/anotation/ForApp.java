package com.mivitra.mdispatch.library.anotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * 应用级注解
 * Qualifier
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface ForApp {
}
