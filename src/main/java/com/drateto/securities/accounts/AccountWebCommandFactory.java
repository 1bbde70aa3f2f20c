/*
 * Turns a command string such as "$SS1(...)" into a configured AccountWebCommand. create cuts the
 * name before the first '(' and selectCommand maps that name to a parser class. The full string,
 * arguments included, is then handed to that parser's parseCommand.
 */
package com.drateto.securities.accounts;

import android.text.TextUtils;

import com.drateto.securities.accounts.parser.EPWebCommand;
import com.drateto.securities.accounts.parser.ESWebCommand;
import com.drateto.securities.accounts.parser.FSWebCommand;
import com.drateto.securities.accounts.parser.SSWebCommand;
import com.drateto.securities.model.AccountWebCommand;

public class AccountWebCommandFactory {

	static AccountWebCommand selectCommand(final String command) {
		AccountWebCommand acccountWebCommand = null;

		if (TextUtils.isEmpty(command)) {
			return acccountWebCommand;
		}

		// Each name ending in "1" selects the same class as its base name and also turns on the
		// common parameter. $EP has no such variant.
		if (command.equals("$SS") || command.equals("$SS1")) {
			acccountWebCommand = new SSWebCommand();
			if(command.equals("$SS1")){
				acccountWebCommand.setCommonParameter(true);
			}
		} else if (command.equals("$FS") || command.equals("$FS1")) {
			acccountWebCommand = new FSWebCommand();
			if(command.equals("$FS1")) {
				acccountWebCommand.setCommonParameter(true);
			}
		} else if (command.equals("$ES") || command.equals("$ES1")) {
			acccountWebCommand = new ESWebCommand();
			if(command.equals("$ES1")) {
				acccountWebCommand.setCommonParameter(true);
			}
		} else if (command.equals("$EP")) {
			acccountWebCommand = new EPWebCommand();
		}

		// Empty or unrecognised names yield null, and create returns that null without parsing.
		return acccountWebCommand;
	}

	public static AccountWebCommand create(final String command) {
		AccountWebCommand accountWebCommand = null;

		if (TextUtils.isEmpty(command)) {
			return null;
		}

		// The string must contain '('. Without it, indexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException. For example, "$FS1(a,b)" gives "$FS1", which yields an
		// FSWebCommand with the common parameter on.
		String cmd = command.substring(0, command.indexOf("("));
		accountWebCommand = selectCommand(cmd);
		if (accountWebCommand != null) {
			accountWebCommand.parseCommand(command);
		}

		return accountWebCommand;
	}

}
