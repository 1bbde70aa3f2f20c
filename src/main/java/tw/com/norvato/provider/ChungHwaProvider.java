/*
 * Registers the CHT provider and loads its RSA signature entries into it, running the load inside
 * doPrivileged when a security manager is installed.
 */
package tw.com.norvato.provider;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Provider;
import java.util.HashMap;

public class ChungHwaProvider extends Provider {
	private static final long VERSION_UID = -4844657406865551660L;

	public ChungHwaProvider() {
		super("CHT", 1.0, "ChungHwa Telecom RSA provider");

		if (System.getSecurityManager() == null) {
			ChtRsaSignEntries.putEntries(this);
		} else {
			AccessController.doPrivileged(new PrivilegedAction<Object>() {
				@Override
				public Object run() {
					loadEntries();
					return null;
				}
			});
		}
	}

	/**
	 * Stages the entries in a HashMap, then copies them into the provider with a single putAll.
	 */
	private void loadEntries() {
		HashMap<Object, Object> hashMap = new HashMap<Object, Object>();
		ChtRsaSignEntries.putEntries(hashMap);
		putAll(hashMap);
	}
}
