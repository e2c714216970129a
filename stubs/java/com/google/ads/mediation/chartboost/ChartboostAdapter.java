// Stand-in for the AdMob Chartboost mediation adapter
// (com.google.ads.mediation.chartboost.ChartboostAdapter): named as the network of an ad request's
// extras, which its builder gives as an empty Bundle.
package com.google.ads.mediation.chartboost;

import android.os.Bundle;

public class ChartboostAdapter {

	public static class ChartboostExtrasBundleBuilder {

		public Bundle build() {
			return new Bundle();
		}
	}
}
