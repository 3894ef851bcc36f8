// Stand-in of the ad network's SDK (not available here): a request carries nothing; the stand-in
// serves plain local test ads and fetches nothing.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
