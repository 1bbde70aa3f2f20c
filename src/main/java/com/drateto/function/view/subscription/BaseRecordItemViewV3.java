/*
 * Declares an empty public class with no fields or methods.
 */
package com.drateto.function.view.subscription;

public class BaseRecordItemViewV3 {
}
