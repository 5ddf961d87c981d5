// Stand-in for the ad network adapter: the app only names its class as the key of its extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
