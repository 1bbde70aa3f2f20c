/*
 * Holds a recognition reply: a success flag, subscriber number and message. A subscriber number
 * ending in "*" forces success to false, whichever setter runs first.
 */
package com.drateto.loginflow.chtlite.object;

public class ChtLiteApiObject
{
	private boolean isSuccess = false;
	private String subNo = "";
	private String message = "";

	public String getMessage()
	{
		return message;
	}

	public String getsubNo()
	{
		return subNo;
	}

	public boolean isSuccess()
	{
		return isSuccess;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public void setSuccess(boolean isSuccess)
	{
		if (subNo.endsWith("*"))
		{
			this.isSuccess = false;
		}
		else
		{
			this.isSuccess = isSuccess;
		}
	}

	public void setsubNo(String subNo)
	{
		this.subNo = subNo;
		if (subNo.endsWith("*"))
		{
			setSuccess(false);
		}
	}
}
