/*
 * Empty base type for the parsed row objects in this package.
 */
package com.drateto.securities.tpparser.speedorder;

public abstract class RowItem
{
}
