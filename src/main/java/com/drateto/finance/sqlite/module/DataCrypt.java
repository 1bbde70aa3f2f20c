/*
 * Contract for records that can give decrypted and encrypted forms of themselves.
 */
package com.drateto.finance.sqlite.module;

public interface DataCrypt<T> {
    public  T decrypt();
    public  T encrypt();
}
