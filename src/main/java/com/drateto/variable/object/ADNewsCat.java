/*
 * Holds categories as two string arrays, code and name, both null until assigned.
 */
package com.drateto.variable.object;

public class ADNewsCat 
{
	public String[] code;
	public String[] name;
}
