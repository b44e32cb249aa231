// Stand-in for AdMob's mediation adapter class (stubs/): only names the network whose extras an
// AdRequest carries.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
