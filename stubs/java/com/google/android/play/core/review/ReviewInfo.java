// Stand-in for the store's in-app review (not served by any registry): the review handle.
package com.google.android.play.core.review;

public class ReviewInfo {
}
