// Stand-in for Google's ads SDK: told when an ad closes.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
