// Plain stand-in for the AdMob mediation adapter class: empty, used only as the key of an
// ad request's extras bundle.
package com.google.ads.mediation.admob;

public class AdMobAdapter {}
