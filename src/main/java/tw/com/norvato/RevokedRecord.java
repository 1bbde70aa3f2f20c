/*
 * Value holder for one revoked-certificate entry: serial number, revocation date and numeric
 * reason, set once by a package-private constructor.
 */
package tw.com.norvato;

import java.math.BigInteger;
import java.util.Date;

public class RevokedRecord {
	private BigInteger serialNumber;
	private Date revokedDate;
	private long reason;

	RevokedRecord(BigInteger sn, Date rDate, long r) 
		{
		serialNumber=sn;
		revokedDate=rDate;
		reason=r;
		}

	public long  getReason() 
		{
		return reason;
		}

	public Date getRevokedDate() 
		{
		return revokedDate;
		}

	public BigInteger getSN() 
		{
		return serialNumber;
		}
}
