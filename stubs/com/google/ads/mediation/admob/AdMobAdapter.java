// Stand-in for the Google Mobile Ads SDK, which no registry here serves: the class is only used
// as the key of a request's network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
