// Stand-in for Google Play services ads (com.google.android.gms.ads.reward.RewardItem): the reward
// handed to onRewarded; the app reads nothing from it.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
