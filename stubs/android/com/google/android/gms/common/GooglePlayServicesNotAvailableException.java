// Stand-in for Google Play services' exception of this name, which the place search may throw.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
