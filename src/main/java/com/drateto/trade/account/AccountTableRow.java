/*
 * Table row that inflates its own number, name and state labels plus a sign-in button, and fills
 * them from one AccountInfo. initWithAccountInfo must run first, because it stores the info,
 * inflates the views, tags the button and then calls the setters. Before that call, the getters,
 * setSignInButtonOnClickListener and both setTextSize overloads throw NullPointerException. The
 * label texts and the button state also depend on the shared ACCInfo and UserGroup singletons.
 */
package com.drateto.trade.account;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.TPUtil;
import com.drateto.trade.R;

public class AccountTableRow extends TableRow
{
	private Context mContext;
	private TextView accountNumberlabel;
	private TextView accountNameLabel;
	private TextView caStateLabel;
	private Button signInButton;
	private ViewGroup row;
	/**
	 * Assigned only by initWithAccountInfo, and every getter reads through it.
	 */
	private AccountInfo info;

	public AccountTableRow(Context context)
	{
		this(context, null);
	}

	public AccountTableRow(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
	}

	private void setupLayout()
	{
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, inflate returns this row, so row and this are the same
		// ViewGroup.
		row = (ViewGroup) inflater.inflate(R.layout.account_tablerow, this, true);

		accountNumberlabel = (TextView) row.findViewById(R.id.account_number);
		accountNameLabel = (TextView) row.findViewById(R.id.account_name);
		caStateLabel = (TextView) row.findViewById(R.id.account_ca_state);

		signInButton = (Button) row.findViewById(R.id.account_sign_in_button);
		// The tag takes info's value at this moment, which is why initWithAccountInfo assigns info
		// before calling setupLayout; a click listener can read the account back from the clicked
		// view's tag.
		signInButton.setTag(info);
	}

	public AccountInfo getAccountInfo()
	{
		return info;
	}

	public String getAccountName()
	{
		return info.getName();
	}

	public String getAccountNumber()
	{
		return info.getNumber();
	}

	public String getCaState()
	{
		return info.getCAState();
	}

	public int getUserInfoIndex()
	{
		return info.getUserInfoIndex();
	}

	public void initWithAccountInfo(AccountInfo info)
	{
		this.info = info;
		setupLayout();
		// With a bid, the label joins it to the number, e.g. bid "12" and number "345" give
		// "12-345"; without a bid, the number is passed through TPUtil.getShowPersonalUID when
		// HIDE_PERSONAL_ID is set.
		if (info.getBid() != null)
			setAccountNumber(info.getBid() + "-" + info.getNumber());
		else
		{
			String SHOW_PID = info.getNumber();
			if (ACCInfo.getInstance().getHIDE_PERSONAL_ID())
				SHOW_PID = TPUtil.getShowPersonalUID(SHOW_PID);

			setAccountNumber(SHOW_PID);
		}
		setAccountName(info.getName());
		setCAState(info.getCAState());
		setSignInState(info.isSignIn());
	}

	public boolean isSignIn()
	{
		return info.isSignIn();
	}

	/**
	 * Each setter skips silently while the layout is not inflated.
	 */
	public void setAccountName(String name)
	{
		if (accountNameLabel != null)
		{
			accountNameLabel.setText(name);
			AccountUtility.setCustomTypeface(mContext, accountNameLabel);
		}
	}

	public void setAccountNumber(String number)
	{
		if (accountNumberlabel != null)
		{
			accountNumberlabel.setTextColor(Color.YELLOW);
			accountNumberlabel.setText(number);
		}
	}

	/**
	 * Text starts red, and only "Y" turns it white. Any code other than N, E, R, D or Y leaves the
	 * old text but still turns it red, and a null code throws. For "N" under MAM_CAP with a
	 * product ID other than "CTY", the label is emptied when the account id is non-empty and
	 * UserGroup holds more than one user ID; for example, id "A1" with two IDs gives "".
	 */
	public void setCAState(String caState)
	{
		if (caStateLabel != null)
		{
			caStateLabel.setTextColor(Color.RED);

			if (caState.equals("N"))
			{
				if ((ACCInfo.getInstance().getMAM_CAP()) && (!(ACCInfo.getInstance().getTPProdID().equals("CTY"))))
				{
					if ((!info.getId().equals("")) && (UserGroup.getInstance().getAllUserInfoID().length > 1))
					{
						caStateLabel.setText("");
					}
					else
					{
						caStateLabel.setText(ACCInfo.getMessage("CA_NULL"));
					}
				}
				else
				{
					caStateLabel.setText(mContext.getString(R.string.ca_null));
				}
			}
			else if (caState.equals("E"))
			{
				caStateLabel.setText(mContext.getString(R.string.ca_overdue));
			}
			else if (caState.equals("R"))
			{
				caStateLabel.setText(mContext.getString(R.string.ca_recorded));
			}
			else if (caState.equals("D"))
			{
				caStateLabel.setText(mContext.getString(R.string.ca_short_life));
			}
			else if (caState.equals("Y"))
			{
				caStateLabel.setTextColor(Color.WHITE);
				// Under MAM_CAP the text comes from ACCInfo's message table, otherwise from the
				// string resource.
				if (ACCInfo.getInstance().getMAM_CAP())
				{
					caStateLabel.setText(ACCInfo.getMessage("CA_OK"));
				}
				else
				{
					caStateLabel.setText(mContext.getString(R.string.ca_ok));
				}
			}
		}
	}

	public void setSignInButtonOnClickListener(OnClickListener listener)
	{
		signInButton.setOnClickListener(listener);
	}

	public void setSignInButton_size(int size)
	{
		if (signInButton != null)
			signInButton.setTextSize(size);
	}

	/**
	 * A signed-in row gets a disabled button, which is also made INVISIBLE (keeping its space)
	 * under MAM_CAP with a product ID other than "CTY" when the account id is empty. The false
	 * branch only changes the text, so it never re-enables or shows the button.
	 */
	public void setSignInState(boolean isSignIn)
	{
		if (signInButton != null)
		{
			if (isSignIn)
			{
				signInButton.setText(mContext.getString(R.string.sign_in));
				signInButton.setEnabled(false);
				if ((ACCInfo.getInstance().getMAM_CAP()) && (!(ACCInfo.getInstance().getTPProdID().equals("CTY"))))
				{
					if (info.getId().equals(""))
						signInButton.setVisibility(View.INVISIBLE);
				}
			}
			else
			{
				signInButton.setText(mContext.getString(R.string.sign_out));
			}
		}
	}

	public void setTextSize(int size)
	{
		accountNumberlabel.setTextSize(size);
		accountNameLabel.setTextSize(size);
		caStateLabel.setTextSize(size);
		signInButton.setTextSize(size);
	}

	/**
	 * unit is a TypedValue unit constant, as taken by TextView.setTextSize(int, float).
	 */
	public void setTextSize(int unit, int size)
	{
		accountNumberlabel.setTextSize(unit, size);
		accountNameLabel.setTextSize(unit, size);
		caStateLabel.setTextSize(unit, size);
		signInButton.setTextSize(unit, size);
	}
}
