/*
 * Single no-argument callback an implementer receives on an item click.
 */
package com.drateto.function.object;

public interface TVLeftListInterface {
	public void onItemClick();
}
