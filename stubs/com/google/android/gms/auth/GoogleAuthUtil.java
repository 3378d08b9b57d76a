/*
 * Stand-in for Google Play services' GoogleAuthUtil: the sign-in service is not rebuilt here. It
 * hands on to Android's AccountManager, whose auth token of the account for the scope it answers.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;

import java.io.IOException;
import java.util.Arrays;

public final class GoogleAuthUtil {

	/**
	 * An account that is not on the device is a GoogleAuthException; one that holds no token for
	 * the scope is a UserRecoverableAuthException whose intent chooses that account again.
	 */
	public static String getToken(Context context, Account account, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		AccountManager accountManager = AccountManager.get(context);
		if (!Arrays.asList(accountManager.getAccountsByType(account.type)).contains(account)) {
			throw new GoogleAuthException("Unknown account " + account.name);
		}
		String token;
		try {
			token = accountManager.blockingGetAuthToken(account, scope, true);
		} catch (AuthenticatorException | OperationCanceledException e) {
			throw new GoogleAuthException(e.toString());
		}
		if (token == null) {
			throw new UserRecoverableAuthException("No token for " + scope,
					AccountManager.newChooseAccountIntent(account, null,
							new String[] { account.type }, true, null, null, null, null));
		}
		return token;
	}
}
