/*
 * Stand-in for Google Play services' ConnectionResult (the real library is not served here, and
 * needs the Play services app). The stand-in client never fails to connect, so none is made.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
