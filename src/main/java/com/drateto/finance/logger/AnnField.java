/*
 * Marks fields that Log.printException reads by reflection and records with their values.
 */
package com.drateto.finance.logger;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD })
public @interface AnnField {

}
