package mobi.rennovik.eraser.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's remote settings. No remote-config service is reachable from this build, so every key
 * answers the app's default value.
 */
public class RemoteConfigHelper {
	private static final Map<String, Long> DEFAULTS = new HashMap<String, Long>();

	static {
		// which ad network fills the charge locker: 0 Facebook, 1 DU, 2 Mobvista, 3 PingStart
		DEFAULTS.put("locker_ads_fill_with", 0L);
	}

	/**
	 * 0 for a key without a default.
	 */
	public static long getRemoteConfigLong(String key) {
		Long value = DEFAULTS.get(key);
		return value == null ? 0 : value;
	}
}
