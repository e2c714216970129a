// Stand-in for Google Play services analytics (com.google.android.gms.analytics.HitBuilders):
// builders of the hit maps given to Tracker.send.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps only the hit fields the app sets; the library's builders offer many more, such as product
 * and campaign fields.
 */
public class HitBuilders {

	public static class HitBuilder<T extends HitBuilder<T>> {

		private final Map<String, String> hit = new HashMap<String, String>();

		@SuppressWarnings("unchecked")
		T set(String key, String value) {
			hit.put(key, value);
			return (T) this;
		}

		public T setCustomDimension(int index, String dimension) {
			return set("&cd" + index, dimension);
		}

		public T setCustomMetric(int index, float metric) {
			return set("&cm" + index, Float.toString(metric));
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(hit);
		}
	}

	public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {

		public ScreenViewBuilder() {
			set("&t", "screenview");
		}
	}

	public static class EventBuilder extends HitBuilder<EventBuilder> {

		public EventBuilder() {
			set("&t", "event");
		}

		public EventBuilder setCategory(String category) {
			return set("&ec", category);
		}

		public EventBuilder setAction(String action) {
			return set("&ea", action);
		}

		public EventBuilder setLabel(String label) {
			return set("&el", label);
		}
	}
}
