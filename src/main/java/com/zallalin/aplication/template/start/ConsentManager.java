/*
 * Gets the user's ad consent status from the consent SDK and, for users in the EEA or at an
 * unknown location whose status is still unknown, shows a dialog to choose personalized or
 * non-personalized ads. Each path through requestConsent ends in onConsentResolved on the context,
 * either directly or through a dialog button, so the context must implement ConsentCallback. The
 * choice is stored as "npa" ("0" personalized, "1" not) in the "shared_prefs" file, which
 * AdsManager.getInstance reads when it builds ad requests.
 */
package com.zallalin.aplication.template.start;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.AnimalFaceSelfieCamera.R;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

public class ConsentManager {
    private Dialog consentDialog;
    ConsentInformation consentInfo;
    Context context;
    /**
     * Shows only the last button pressed on this instance and starts false whatever is stored; the
     * lasting choice is the "npa" preference.
     */
    public boolean nonPersonalized = false;
    SharedPreferences prefs;

    public ConsentManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);
    }

    public void requestConsent() {
        log("Check Consent Status");
        consentInfo = ConsentInformation.getInstance(context);
        ConsentInformation.getInstance(context).addTestDevice("7EFE9A8A38F64B66B41E6EC32296B832");
        // The publisher id is the part of the app-start ad unit id before its first "/"; a unit id
        // of the form A/B gives A, and an id without "/" is used whole.
        String[] publisherIds = {context.getString(R.string.appStart_adMob).split("/")[0]};
        consentInfo.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                log("User's consent status successfully updated: " + consentStatus);
                if (ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()) {
                    log("User is from EU");
                    // A status already known resolves without asking and leaves the stored "npa"
                    // value as it was.
                    if (consentStatus == ConsentStatus.UNKNOWN) {showConsentDialog(false);} else {((ConsentCallback) context).onConsentResolved();}
                } else {
                    log("User is NOT from EU");
                    ((ConsentCallback) context).onConsentResolved();
                }
            }
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // Failure still resolves, so startup goes on and ad requests use the stored "npa"
                // value, or "1" if none was stored.
                log("User's consent status failed to update: " + errorDescription);
                ((ConsentCallback) context).onConsentResolved();
            }
        });

    }

    public void showConsentDialog(boolean needBackOption) {
        consentDialog = new Dialog(context, R.style.Theme_AppCompat_Dialog);
        consentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        consentDialog.setContentView(R.layout.eu_consent);
        // requestConsent passes false, so the dialog can only be left by a button; a caller
        // passing true may see it cancelled without any callback.
        consentDialog.setCancelable(needBackOption);
        consentDialog.show();
        consentDialog.getWindow().setBackgroundDrawableResource(R.drawable.consent_bg);
        Button consentYes = consentDialog.findViewById(R.id.consentYes);
        Button consentNo = consentDialog.findViewById(R.id.consentNo);

        consentYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                consentDialog.dismiss();
                ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.PERSONALIZED);
                nonPersonalized = false;
                // "0" asks for personalized ads in requests built after the next
                // AdsManager.getInstance.
                prefs.edit().putString("npa","0").apply();
                ((ConsentCallback) context).onConsentResolved();
            }
        });

        consentNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                consentDialog.dismiss();
                ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                nonPersonalized = true;
                prefs.edit().putString("npa","1").apply();
                ((ConsentCallback) context).onConsentResolved();
            }
        });

        // getIdentifier returns 0 when no privacy_link string resource exists; the link view is
        // then left as the layout sets it.
        int privacyLinkId = context.getResources().getIdentifier("privacy_link", "string", context.getPackageName());
        TextView privacyPolicy = consentDialog.findViewById(R.id.privacyPolicy);
        if (privacyLinkId != 0) {
            privacyPolicy.setVisibility(View.VISIBLE);
            privacyPolicy.setPaintFlags(privacyPolicy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            privacyPolicy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = context.getString(context.getResources().getIdentifier("privacy_link", "string", context.getPackageName()));
                    // An empty link does nothing, and any exception from startActivity, such as no
                    // app to open the URL, is swallowed so the dialog stays open.
                    if (url.length()>0) {
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            context.startActivity(i);
                        } catch (Exception e) {}
                    }
                }
            });
        }
    }

    public void dismissDialog() {if (consentDialog != null && consentDialog.isShowing()) {consentDialog.dismiss();}}

    /**
     * Empty body, so all log calls here have no effect.
     */
    public void log(String msg) {}

    public interface ConsentCallback{
        void onConsentResolved();
    }
}
