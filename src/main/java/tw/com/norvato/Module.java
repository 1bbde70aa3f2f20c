/*
 * Guards the native token library for the whole process. initialize loads the JNI library for the
 * OS and JVM bitness and calls Token.initialize, c_finalize undoes it, and getInstance throws
 * until initialization has succeeded. All three are synchronized on the class, so the initialized
 * flag changes under one lock.
 */
package tw.com.norvato;

public class Module {

	private static boolean initialized = false;
	private static long tokenHandle;
	private static Module instance;

	/**
	 * Because this is a singleton, don't let anyone call its default
	 * constructor
	 */
	protected Module() {
	}

	public static synchronized boolean c_finalize() {
		if (Module.initialized == true) {             
			// A nonzero native status leaves initialized true and returns false, so finalization
			// may be retried.
			if (Token.cfinalize() != 0L) { 
				return false;
			}
			else {
				Module.initialized = false;
			}
		}
		return true;
	}	

	public static synchronized Module getInstance() {
		if (Module.initialized == false) {
			throw new RuntimeException("Initialize module first");
		}
		if (Module.instance == null) {
			Module.instance = new Module();
		}
		return Module.instance;
	}
	
	public static synchronized boolean initialize(String configFilename) {
		if (Module.initialized == true) {
			return true; // module may be already initialized
		}
		// On Windows the library name depends on sun.arch.data.model being "32"; other systems
		// load "P11JNI". loadLibrary throws UnsatisfiedLinkError if the library cannot be found.
		if (System.getProperty("os.name").startsWith("Windows")) {
			if (System.getProperty("sun.arch.data.model").equals("32")) {
				System.loadLibrary("libP11JNIv32");
			} else {
				System.loadLibrary("libP11JNIv64");
			}
		} else {
			System.loadLibrary("P11JNI");
		}
		// A nonzero native status leaves the module uninitialized and returns false, so initialize
		// may be called again.
		if (Token.initialize(configFilename) != 0L) { 
			return false;
		}
		else{
			Module.initialized = true;
			return true;
		}
	}	

	public Token getToken(int tokenId) {
		// Each call builds a new Token for the id; nothing is cached.
		return new Token(tokenId);
	}

	public int[] getTokens() {
		return Token.getTokenIds(Module.tokenHandle);
	}	
	

}
