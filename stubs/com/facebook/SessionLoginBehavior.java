/*
 * Stand-in for SessionLoginBehavior of the Facebook SDK 3, a sign-in service this build does not
 * reach. Written from this app's calls only: how a login would be shown; SUPPRESS_SSO asks for the
 * web dialog instead of the Facebook app.
 */
package com.facebook;

public enum SessionLoginBehavior {
	SUPPRESS_SSO
}
