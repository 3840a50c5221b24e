package com.renlara.base.ui.util;

import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Applies an app language chosen as an integer index stored under "language" in the default shared
 * preferences. -1, also returned when nothing is stored, means keep the current locale.
 * BaseActivity reads the index with getSavedLanguage and passes it to setLocale in onCreate, which
 * writes the matching Locale into the resources configuration.
 */
public class LocaleUtils {

	public static void setLocale(Context context, int language) {
		if (language != -1) {
			try {
				Configuration config = context.getResources().getConfiguration();
				config.locale = getLocaleByIndex(context, language);
				// Passing null metrics leaves the display metrics unchanged. Any exception is
				// swallowed and the previous locale stays.
				context.getResources().updateConfiguration(config, null);
			} catch (Exception e) {
			}
		}
	}

	public static int getSavedLanguage(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getInt("language", -1);
	}

	private static Locale getLocaleByIndex(Context context, int index) {
		Locale locale = null;
		// Every index from 0 to 25 has a case. For example, 17 gives language pt with no country
		// while 18 gives pt_PT, and 4 gives GERMANY, which carries a country, unlike FRENCH or
		// JAPANESE. Any other value returns the locale the configuration already has, so setLocale
		// changes nothing.
		switch (index) {
		case 0:
			locale = Locale.ENGLISH;
			break;
		case 24:
			locale = Locale.SIMPLIFIED_CHINESE;
			break;
		case 25:
			locale = Locale.TRADITIONAL_CHINESE;
			break;
		case 7:
			locale = Locale.FRENCH;
			break;
		case 4:
			locale = Locale.GERMANY;
			break;
		case 12:
			locale = Locale.JAPANESE;
			break;
		case 13:
			locale = Locale.KOREAN;
			break;
		case 6:
			locale = new Locale("es");
			break;
		case 10:
			locale = new Locale("in");
			break;
		case 11:
			locale = new Locale("it");
			break;
		case 17:
			locale = new Locale("pt");
			break;
		case 18:
			locale = new Locale("pt","PT");
			break;
		case 19:
			locale = new Locale("ru");
			break;
		case 22:
			locale = new Locale("tr");
			break;
		case 8:
			locale = new Locale("hi");
			break;
		case 15:
			locale = new Locale("nl");
			break;
		case 21:
			locale = new Locale("th", "TH");
			break;
		case 3:
			locale = new Locale("da");
			break;
		case 1:
			locale = new Locale("ar");
			break;
		case 23:
			locale = new Locale("vi");
			break;
		case 16:
			locale = new Locale("pl");
			break;
		case 5:
			locale = new Locale("el");
			break;
		case 20:
			locale = new Locale("sv");
			break;
		case 14:
			locale = new Locale("ms");
			break;
		case 2:
			locale = new Locale("cs");
			break;
		case 9:
			locale = new Locale("hu");
			break;
		default:
			locale = context.getResources().getConfiguration().locale;
			break;
		}

		return locale;
	}
}
