/*
 * Marker annotation for type declarations, kept only in source, so it has no runtime effect.
 */
package com.drateto.securities.widget;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = {ElementType.TYPE})
@Retention(RetentionPolicy.SOURCE)
public @interface Widget {
}
