// Stand-in for Google Mobile Ads' load error. It carries nothing; a held rewarded load that a test
// ends as failed reports one.
package com.google.android.gms.ads;

public class LoadAdError {
}
