// Stand-in for the mobile ads SDK's banner size, which no registry here serves.
package com.google.android.gms.ads;

public class AdSize {
    /** The standard banner, 320 by 50 dp. */
    public static final AdSize BANNER = new AdSize(320, 50);

    final int width;
    final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
