/*
 * Category tree: L1 holds top-level Cat nodes, and each Cat can nest child Cats in L2.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class AACat
{
	public boolean isUpToDate;
	public String ver;
	public ArrayList<Cat> L1;

	public static class Cat
	{
		public String id;
		public String name;
		public ArrayList<Cat> L2;

		/**
		 * Leaves L2 null, so a child list must be created before children are added.
		 */
		public Cat(String id, String name)
		{
			this.id = id;
			this.name = name;
		}
	}
}
