package mobi.rennovik.eraser.service;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Facts about the user that the settings screen needs.
 */
public class UserService {

	/** ISO 3166 codes of the EU member states. */
	private static final List<String> EU_COUNTRIES = Arrays.asList("at", "be", "bg", "hr", "cy", "cz",
			"dk", "ee", "fi", "fr", "de", "gr", "hu", "ie", "it", "lv", "lt", "lu", "mt", "nl", "pl", "pt",
			"ro", "sk", "si", "es", "se");

	/**
	 * Decides by the SIM's country, else the network's, else the locale's.
	 */
	public static boolean isEuUser(Context context) {
		String country = null;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			country = tm.getSimCountryIso();
			if (TextUtils.isEmpty(country)) {
				country = tm.getNetworkCountryIso();
			}
		}
		if (TextUtils.isEmpty(country)) {
			country = Locale.getDefault().getCountry();
		}
		return EU_COUNTRIES.contains(country.toLowerCase(Locale.US));
	}
}
