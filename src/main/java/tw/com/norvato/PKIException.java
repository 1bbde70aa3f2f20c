/*
 * Checked exception carrying a message, a cause, or both.
 */
package tw.com.norvato;

public class PKIException extends Exception {
  public PKIException(String m) 
    {
	super(m);
    }

  public PKIException(Throwable e) 
  	{
  	super(e);
  	}

  public PKIException(String m, Throwable e) 
  	{
  	super(m,e);
  	}
}
