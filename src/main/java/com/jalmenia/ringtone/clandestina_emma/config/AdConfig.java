/*
 * Keeps ad and link settings as public static fields that other classes read and can change
 * directly; StarterApplication, for example, reads publisherId for its consent request.
 */
package com.jalmenia.ringtone.clandestina_emma.config;

public class AdConfig {
    public static int adDelayMillis = 3000;
    public static boolean adsEnabled = true;
    public static String primaryAdUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static String secondaryAdUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";
    public static String adMobAppId = "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX";
    public static String publisherId = "pub-XXXXXXXXXXXXXXXX";
    public static String privacyPolicyUrl = "https://developer.example/";
    public static String appsJsonUrl = "https://apps.example/android/russring/rap/json/apps1.json";
}
