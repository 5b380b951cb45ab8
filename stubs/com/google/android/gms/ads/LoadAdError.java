// Stand-in for Google Mobile Ads' load error. The ad stand-ins always load, so none is made here.
package com.google.android.gms.ads;

public class LoadAdError {
}
