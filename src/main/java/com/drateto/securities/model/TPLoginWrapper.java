/*
 * Declares no methods, so implementing it adds only the type itself.
 */
package com.drateto.securities.model;

public interface TPLoginWrapper {
}
