/*
 * Declares one callback, onFragmentBackPressed, which returns a Boolean for implementers to report
 * back-press handling.
 */
package com.dorteren.otp

interface FragmentWithBackPressed {
    fun onFragmentBackPressed(): Boolean
}
