/*
 * Stand-in for the newer ChangingTec JPKI package (com.cg.jpki.android): the app uses its CGUtils
 * where the com.changingtec one is expected, so it is the same class under the new name.
 */
package com.cg.jpki.android;

public class CGUtils extends com.changingtec.jpki.android.CGUtils {
}
