/*
 * Holds the MTK product identifier string in one static, reassignable field.
 */
package com.drateto.variable.skin.object;

public class ProductID {

    public static String MTK = "MTK";
}
