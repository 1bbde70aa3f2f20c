/*
 * Declares an empty public class with no fields or methods.
 */
package com.drateto.telegram.utility;

public class DratetoTelegram {
}
