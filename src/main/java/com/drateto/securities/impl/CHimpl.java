/*
 * Holds a single static ICHCAHelper reference that any class can read or assign.
 */
package com.drateto.securities.impl;

import com.drateto.securities.certificate.ICHCAHelper;

public class CHimpl {
    public static ICHCAHelper ichcaHelper;
}
