// Stand-in for Google Mobile Ads, which is not served: the error handed to a failed show.
package com.google.android.gms.ads;

public class AdError {
}
