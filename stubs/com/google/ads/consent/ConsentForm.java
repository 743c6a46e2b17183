// Stand-in for the ads consent SDK's consent form, which no registry here serves: it has no form
// to show, so showing it closes it at once with non-personalised ads, the choice then held.
package com.google.ads.consent;

import android.content.Context;

import java.net.URL;

public class ConsentForm {
    private final Context context;
    private final ConsentFormListener listener;

    private ConsentForm(Builder builder) {
        this.context = builder.context;
        this.listener = builder.listener;
    }

    public void load() {
        listener.onConsentFormLoaded();
    }

    /** Shows the form, which closes at once. */
    public void show() {
        listener.onConsentFormOpened();
        ConsentInformation.getInstance(context).setStatus(ConsentStatus.NON_PERSONALIZED);
        listener.onConsentFormClosed(ConsentStatus.NON_PERSONALIZED, false);
    }

    public static class Builder {
        private final Context context;
        private ConsentFormListener listener;

        /**
         * The privacy URL is ignored here; the SDK's form shows it as its privacy policy link.
         */
        public Builder(Context context, URL privacyUrl) {
            this.context = context;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * No option is added here, unlike in the SDK.
         */
        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
