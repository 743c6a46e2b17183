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

    /** Loads the form. */
    public void m() {
        listener.c();
    }

    /** Shows the form, which closes at once. */
    public void n() {
        listener.d();
        ConsentInformation.e(context).setStatus(ConsentStatus.NON_PERSONALIZED);
        listener.a(ConsentStatus.NON_PERSONALIZED, false);
    }

    public static class Builder {
        private final Context context;
        private ConsentFormListener listener;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
        }

        public Builder h(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        /** Offers personalised ads. */
        public Builder j() {
            return this;
        }

        /** Offers non-personalised ads. */
        public Builder i() {
            return this;
        }

        public ConsentForm g() {
            return new ConsentForm(this);
        }
    }
}
