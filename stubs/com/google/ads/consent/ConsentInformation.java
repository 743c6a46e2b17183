// Stand-in for the ads consent SDK's consent state, which no registry here serves: one per
// process, UNKNOWN until a consent form closes, and no server is asked.
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
    private static ConsentInformation instance;
    private ConsentStatus status = ConsentStatus.UNKNOWN;

    /**
     * Ignores the context; the SDK keeps the status in app preferences, this only in memory.
     */
    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    /** Asks for the publishers' consent status and answers with the one held. */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        listener.onConsentInfoUpdated(status);
    }

    public ConsentStatus getConsentStatus() {
        return status;
    }

    void setStatus(ConsentStatus status) {
        this.status = status;
    }
}
