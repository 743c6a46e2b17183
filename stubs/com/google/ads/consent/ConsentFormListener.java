// Stand-in for the ads consent SDK's consent form listener, which no registry here serves.
package com.google.ads.consent;

public interface ConsentFormListener {
    void onConsentFormOpened();

    void onConsentFormLoaded();

    void onConsentFormError(String errorDescription);

    /** The form closed with the user's choice. */
    void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree);
}
