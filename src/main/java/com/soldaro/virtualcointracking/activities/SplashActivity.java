/*
 * Shows a splash screen that decides between a first-run consent step and going straight to
 * MainActivity. A "FirstTimeRun" flag in the "PREFERENCE" shared preferences, true by default,
 * picks the path. On a first run it asks the ads consent library whether the user is in the EEA or
 * the location is unknown, then builds and loads a consent form offering personalized and
 * non-personalized ads. After a 500 ms delay it reveals the privacy-policy layout, whose start
 * button either shows that form or opens MainActivity. Either way it clears the flag, so later
 * launches skip straight to MainActivity once the delay ends.
 */
package com.soldaro.virtualcointracking.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.activities.superclasses.ThemedActivity;

import java.net.URL;

public class SplashActivity extends ThemedActivity {
    LinearLayout privacyPolicyLayout;
    LinearLayout privacyPolicyWrapper;
    Button startButton;
    /**
     * Only the privacy-policy click handlers set this. The start button ignores taps made within
     * 1000 ms of opening the policy, so a quick tap right after returning from it does nothing.
     */
    private long lastClickTime = 0;
    TextView privacyPolicyText;
    ConsentForm consentForm;
    /**
     * This is set only on a first run and stays false otherwise. So the start button only calls
     * consentForm.show() when the form was built in that same branch.
     */
    Boolean consentRequired = false;
    URL privacyPolicyUrl = null;
    /**
     * CLEAR_TOP plus finish() takes the splash off the back stack, so Back from MainActivity does
     * not return here.
     */
    private void openMainActivity() {
        Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainIntent);
        SplashActivity.this.finish();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // supportRequestWindowFeature must run before setContentView, or Android throws when the feature
        // is requested.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        privacyPolicyText = findViewById(R.id.tv_privacyp);
        // OR-ing the flag adds the underline and keeps the paint flags the view already has.
        privacyPolicyText.setPaintFlags(privacyPolicyText.getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG);
        startButton = findViewById(R.id.btn_start_apoo);
        privacyPolicyLayout = findViewById(R.id.lnPrivacyPolicy);
        privacyPolicyWrapper =  findViewById(R.id.lnWarrapperTextPrivacyPolicy);
        final SharedPreferences prefs = getSharedPreferences(
                "PREFERENCE", MODE_PRIVATE);
        // A missing key counts as a first run. Only the start button writes false.
        boolean firstRun = prefs.getBoolean("FirstTimeRun", true);
        if (firstRun) {
            ConsentInformation consentInformation = ConsentInformation.getInstance(this);
            // The flag is true both for EEA users and when the location cannot be determined, and
            // only then is the consent form shown.
            consentRequired = ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown();

            String publisherId = "pub-0000000000000000";
            consentInformation.requestConsentInfoUpdate(
                    new String[]{publisherId}, new ConsentInfoUpdateListener() {
                        @Override
                        public void onConsentInfoUpdated(ConsentStatus consentStatus) {

                        }
                        @Override
                        public void onFailedToUpdateConsentInfo(String s) {
                        }
                    });

            try {
                privacyPolicyUrl = new URL("https://app.example/privacy");
            } catch (Exception e) {
                e.printStackTrace();
            }


            // The consent form is given the privacy-policy URL built above and offers both ad
            // options. Its close callback is the only path from the form into MainActivity.
            consentForm = new ConsentForm.Builder(this, privacyPolicyUrl)
                    .withListener(new ConsentFormListener() {
                        @Override
                        public void onConsentFormLoaded() {
                        }

                        @Override
                        public void onConsentFormError(String errorDescription) {
                        }

                        @Override
                        public void onConsentFormOpened() {
                        }


                        @Override
                        public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                            Intent mainActivityIntent = new Intent(SplashActivity.this, MainActivity.class);
                            // NEW_TASK with CLEAR_TASK empties the whole task, including this
                            // splash, before MainActivity starts, so Back cannot reach the splash.
                            mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(mainActivityIntent);
                        }
                    })
                    .withPersonalizedAdsOption()
                    .withNonPersonalizedAdsOption()
                    .build();

            // Loading starts now so the form can be ready by the time the start button calls
            // show().
            consentForm.load();
        } else {
            // For returning users the consent layout stays hidden, and the delayed task below
            // opens MainActivity.
            privacyPolicyLayout.setVisibility(View.GONE);
        }

        privacyPolicyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastClickTime = SystemClock.elapsedRealtime();
                Intent privacyPolicyIntent = new Intent(SplashActivity.this, PrivacyPolicyActivity.class);
                startActivity(privacyPolicyIntent);
            }
        });
        privacyPolicyWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastClickTime = SystemClock.elapsedRealtime();
                Intent privacyPolicyIntent = new Intent(SplashActivity.this, PrivacyPolicyActivity.class);
                startActivity(privacyPolicyIntent);
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: the policy is opened at 5000 ms elapsed and start is tapped at 5600 ms.
                // The gap of 600 is under 1000, so the tap is dropped entirely and the flag is not
                // written.
                if ((SystemClock.elapsedRealtime() - lastClickTime) >= 1000) {
                    if (consentRequired){
                        consentForm.show();
                    } else {
                        openMainActivity();
                    }
                    // commit() writes synchronously, and it runs for both branches, so the next
                    // launch takes the returning-user path.
                    prefs.edit().putBoolean("FirstTimeRun", false).commit();

                }
            }
        });

        // The no-argument Handler binds to the current thread's looper, which in onCreate is the
        // main thread, so the Runnable may touch views.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is read again when the task runs rather than captured from onCreate.
                final SharedPreferences prefs = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
                boolean firstRun = prefs.getBoolean("FirstTimeRun", true);
                if (firstRun) {
                    privacyPolicyLayout.setVisibility(View.VISIBLE);
                } else {
                    openMainActivity();
                }
            }
        }, 500);
    }

}
