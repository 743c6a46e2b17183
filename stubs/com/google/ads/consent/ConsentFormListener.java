// Stand-in for the ads consent SDK's consent form listener, which no registry here serves.
package com.google.ads.consent;

public interface ConsentFormListener {
    /** The form opened. */
    void d();

    /** The form loaded. */
    void c();

    /** The form failed. */
    void b(String errorDescription);

    /** The form closed with the user's choice. */
    void a(ConsentStatus consentStatus, Boolean userPrefersAdFree);
}
