/*
 * Regex strings for checking numeric text, IPv4 addresses, URL schemes and letters-and-digits. All
 * of them except the last two are anchored with ^ and $.
 */
package com.drateto.variable.object;

public class RegularPattern
{
	/**
	 * Matches "0", "00" or "0.00", but not "0." or ".0".
	 */
	public static final String ZERO = "^[0]+(\\.[0]+)?$";
	public static final String	DIGIT_PATTERN					= "^\\d+(\\.\\d+)?$";
	public static final String	EO_DIGIT_PATTERN				= "^(\\-|\\+)?\\d+(\\.\\d+)?$";
	public static final String	SIGNED_NUMBER					= "^[-]?\\d+(\\.\\d+)?$";
	public static final String	FLOAT_WITH_END_ZERO				= "^\\d+\\.\\d*[0]+$";		//小數尾數為零格式1.20
	public static final String	IP_ADDRESS_PATTERN				= "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\."
																			+ "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\."
																			+ "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\."
																			+ "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";
	public static final String	URL_PREFIX_PATTERN				= "^(https?|ftp|file)://.*$";
	public static final String	CHARTER_AND_NUMBER		=	"^[A-Za-z0-9]+$" ;
	
	/**
	 * Accepts "5" and "5.00" but not "5.01".
	 */
	public static final String POSITIVE_INTEGER = "^\\d+(\\.[0]+)?$";
	public static final String POSITIVE_FLOAT = "^\\d+\\.\\d+?$";
	public static final String POSITIVE_FLOAT_WITH_END_ZERO = "^\\d+\\.\\d*[0]+$";
	public static final String DIGIT_NOT_ZERO_START_PATTERN = "^[1-9]+\\d*$";
	public static final String POSITIVE_INTEGER_WITH_POINT_ZERO = "^\\d+\\.[0]+$";
	
	public static String regularExp2 = "^[1-9]{1,}[0-9]*$" ;
	/**
	 * Allows up to four integer digits and two decimals: "1234.56" passes and "12345" fails.
	 */
	public static String regularExp3 = "^(\\d{1,4})(\\.\\d{1,2})?$" ;
	
	/**
	 * \s* already covers tab, CR and LF, and it can also match an empty string.
	 */
	public static final String CARRIAGE_RETURN_AND_NEWLINE	= "\\s*|\t|\r|\n";
	
	public static final String NEW_LINE	= "\\r?\\n";
}
