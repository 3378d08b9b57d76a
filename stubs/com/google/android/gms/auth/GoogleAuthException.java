/*
 * Stand-in for Google Play services' GoogleAuthException: the sign-in service is not rebuilt here.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

	public GoogleAuthException(String message) {
		super(message);
	}
}
