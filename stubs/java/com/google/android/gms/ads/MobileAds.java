// Stand-in for the ads SDK's MobileAds (not served by any registry): there is no ad service here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}
