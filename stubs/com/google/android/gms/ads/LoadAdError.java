// Stand-in for the Google Mobile Ads SDK's LoadAdError (here always "no fill"): not the real library.
package com.google.android.gms.ads;

public class LoadAdError {
}
