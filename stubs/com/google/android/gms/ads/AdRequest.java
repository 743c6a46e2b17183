// Stand-in for the mobile ads SDK's ad request, which no registry here serves.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
