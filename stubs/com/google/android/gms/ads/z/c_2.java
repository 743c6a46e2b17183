// Stand-in for the mobile ads SDK's initialisation listener, which no registry here serves.
package com.google.android.gms.ads.z;

public interface c_2 {
    void a(b_2 status);
}
