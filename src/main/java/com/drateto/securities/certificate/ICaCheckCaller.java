/*
 * An interface that declares no members, so it can serve only as a type.
 */
package com.drateto.securities.certificate;

public interface ICaCheckCaller {
}
