/*
 * Stand-in for Google Play services' UserRecoverableAuthException: the sign-in service is not
 * rebuilt here. Its intent lets the user act, here by choosing the account again.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {

	private final Intent intent;

	public UserRecoverableAuthException(String message, Intent intent) {
		super(message);
		this.intent = intent;
	}

	public Intent getIntent() {
		return intent;
	}
}
