// Stand-in for the mobile ads SDK's entry point, which no registry here serves: initialising it
// only tells the listener, once, that it is done.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.z.b_2;
import com.google.android.gms.ads.z.c_2;

public class o {
    public static void a(Context context, c_2 listener) {
        listener.a(new b_2() {
        });
    }
}
