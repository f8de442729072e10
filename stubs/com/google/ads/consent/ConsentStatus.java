// Stand-in for the Google consent SDK's ConsentStatus (the SDK is not served): the user's choice.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
