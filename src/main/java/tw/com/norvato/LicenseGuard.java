package tw.com.norvato;

/**
 * Package-private checks that the signing classes call before doing any work.
 */
class LicenseGuard {

	static boolean isTrialExpired() {
		return false;
	}

	static boolean isTampered() {
		return false;
	}

}
