// Stand-in for Play's in-app review handle.
package com.google.android.play.core.review;

public class ReviewInfo {
}
