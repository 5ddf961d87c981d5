// Stand-in for the consent SDK's form: a plain dialog with the options that the Builder enabled.
// The choice is stored in ConsentInformation and reported to onConsentFormClosed.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ConsentForm {

    private static final String TAG = "ConsentForm";
    private final Context context;
    private final URL privacyUrl;
    private final ConsentFormListener listener;
    private final List<ConsentStatus> options;

    private ConsentForm(Builder builder) {
        context = builder.context;
        privacyUrl = builder.privacyUrl;
        listener = builder.listener;
        options = builder.options;
    }

    public void load() {
        Log.d(TAG, "load " + privacyUrl + " " + options);
        // Calls onConsentFormLoaded at once without fetching anything, unlike the SDK, which loads
        // the form over the network and can report onConsentFormError.
        listener.onConsentFormLoaded();
    }

    public void show() {
        Log.d(TAG, "show " + options);
        String[] labels = new String[options.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = options.get(i) == ConsentStatus.PERSONALIZED ? "Personalizirani oglasi" : "Nepersonalizirani oglasi";
        }
        new AlertDialog.Builder(context)
                .setTitle("Postavke privatnosti")
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ConsentStatus choice = options.get(which);
                        Log.d(TAG, "closed with " + choice);
                        ConsentInformation.getInstance(context).setConsentStatus(choice);
                        // Always passes false for userPrefersAdFree, since this stub has no
                        // ad-free option.
                        listener.onConsentFormClosed(choice, false);
                    }
                })
                .show();
        listener.onConsentFormOpened();
    }

    public static class Builder {
        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener;
        private final List<ConsentStatus> options = new ArrayList<ConsentStatus>();

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            options.add(ConsentStatus.PERSONALIZED);
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            options.add(ConsentStatus.NON_PERSONALIZED);
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
