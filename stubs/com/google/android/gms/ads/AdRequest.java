// Stand-in for the ad SDK's AdRequest: the SDK is not served here and no ad service can be reached.
// It only carries what MP3Activity calls.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
