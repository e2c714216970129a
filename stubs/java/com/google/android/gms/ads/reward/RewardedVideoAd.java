// Stand-in for Google Play services ads (com.google.android.gms.ads.reward.RewardedVideoAd): the
// rewarded video ad type. The app only declares a field of it and calls loadAd in an unused path.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public interface RewardedVideoAd {

	void loadAd(String adUnitId, AdRequest adRequest);
}
