/*
 * Stand-in for Google Mobile Ads' RewardItem: the reward a watched rewarded video earns. Ad
 * services are not rebuilt here; the app reads nothing from it.
 */
package com.google.android.gms.ads.reward;

public interface RewardItem
{
}
