// Stand-in for the store's in-app review (not served by any registry): as on a device without
// the store, a review flow can never be had, so the request completes without success.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(false, null);
    }

    public void launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
    }
}
