// Stand-in for the store's in-app review ticket (the store library is not available here).
package com.google.android.play.core.review;

public class ReviewInfo {
}
