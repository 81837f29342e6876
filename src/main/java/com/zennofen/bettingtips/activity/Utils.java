/*
 * Static helpers for the tips screens: they turn server-side codes into display text, pick icon
 * and string resources, and start external intents. A match's prediction code and "Home - Away"
 * name go through translateTip, which turns them into readable text. Its sport and outcome codes
 * map to drawables through getSportTypeIcon. Country and league names are looked up by reflection
 * on the generated resource classes, and any name without a matching field falls back to a default
 * value. There is no shared state: every method works only from its arguments, the system
 * resources and the default preferences.
 */
package com.zennofen.bettingtips.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.zennofen.bettingtips.R;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utils {

	/**
	 * Builds a "MMdd01" key for the date four days before today, so on 10 March it returns
	 * "030601". From 1 to 4 January the key is fixed at "010101" so the window never crosses into
	 * the previous year. The context argument is not read.
	 */
	public static String getLastMonthDayMatchNb(Context context) {

		SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
		SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
		final Calendar calendar = Calendar.getInstance();
		Date now = calendar.getTime();

		String currentMonth = monthFormat.format(now);

		String currentDay = dayFormat.format(now);

		// Stays 1 if the day cannot be parsed, which only affects the January check below.
		int iDay = 1;
		try {
			iDay = Integer.parseInt(currentDay);
		} catch (Exception e) {
		}

		// Moves the shared calendar back in place, so "now" must be formatted before this step.
		calendar.add(Calendar.DATE, -4);
		Date last_4days = calendar.getTime();

		String last_4daysMonth = monthFormat.format(last_4days);
		String last_4daysDay = dayFormat.format(last_4days);

		// In the first days of January, do not go back into the previous year
		if (currentMonth.equals("01") && iDay <= 4) {
			last_4daysMonth = "01";
			last_4daysDay = "01";
		}

		// The trailing "01" is a fixed suffix; getDate below reads only the month and day part of
		// such a string.
		return last_4daysMonth + last_4daysDay + "01";
	}

	public static void makeAToast(Context context, String msg) {

		final Toast toast = Toast.makeText(context, msg,
				Toast.LENGTH_LONG);
		// Text toasts have no view when the app targets API 30 or later.
		TextView tv = toast.getView() == null ? null : toast.getView()
				.findViewById(android.R.id.message);
		// The gravity change is only cosmetic, so the toast is still shown when no view is
		// available.
		if (tv != null)
			tv.setGravity(Gravity.CENTER);
		toast.show();
	}

	/**
	 * Tries the store app's own scheme first. If no activity handles it, the web details page for
	 * the same package id opens instead. An exception from that second startActivity is not caught
	 * here.
	 */
	public static void openPlayStore(Context context, String id) {

		Uri uri = Uri.parse("market://details?id=" + id);

		Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);

		// NO_HISTORY keeps the store screen off the back stack once the user leaves it.
		myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

		try {
			context.startActivity(myAppLinkToMarket);
		} catch (ActivityNotFoundException e) {
			context.startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id="
							+ id)));
		}
	}

	public static void openLink(Context context, String aLink) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("http" + aLink)));
		} catch (Exception e) {
		}
	}

	/**
	 * Splits a message at the first "http": the text before it is returned and the rest, without
	 * "http", is appended to linkBuffer. A message without "http" gives one part, so temp[1]
	 * throws and the whole message is returned with the buffer unchanged. Text after a second
	 * "http" is dropped from both.
	 */
	public static String parseMsgTable(String msg, StringBuffer linkBuffer) {
		String result = msg;
		String[] temp = msg.split("http");
		try {
			String text = temp[0];
			linkBuffer.append(temp[1]);
			result = text;
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * "?" means no outcome is known yet. Once results are loaded, any known outcome shows
	 * status_ok; otherwise the sport icon is chosen from "f", "b" or "t". Without loaded results,
	 * "ok", "nok" and "draw" (any case) pick status icons, and any other value keeps the generic
	 * sports icon.
	 */
	public static int getSportTypeIcon(String resultORprediction,
			String sportType, boolean resultsLoaded) {

		int iconID = R.drawable.sportsicon;

		if (resultORprediction.equals("?") || resultsLoaded == true) {
			if (resultsLoaded == true && !resultORprediction.equals("?")) {
				iconID = R.drawable.status_ok;
			} else if (sportType.equals("f")) {
				iconID = R.drawable.football;
			} else if (sportType.equals("b")) {
				iconID = R.drawable.basketball;
			} else if (sportType.equals("t")) {
				iconID = R.drawable.tennis;
			}
		} else if (resultORprediction.toLowerCase().equals("ok")) {
			iconID = R.drawable.status_ok;
		} else if (resultORprediction.toLowerCase().equals("nok")) {
			iconID = R.drawable.status_nok;
		} else if (resultORprediction.toLowerCase().equals("draw")) {
			iconID = R.drawable.status_draw;
		}

		return iconID;
	}

	/**
	 * Resolves a drawable by field name: "Spain, La Liga" gives "spain", "South Korea K League"
	 * gives "south_korea", and both European cup names map to fixed files. A name with no matching
	 * R.drawable field throws inside the try, so default_icon is returned.
	 */
	public static int getFlagIcon(Context aContext, String aCountryLeague) {

		int result = R.drawable.default_icon;
		try {
			String fileName = "";

			if (aCountryLeague
					.toLowerCase()
					.equals("UCL".toLowerCase())
					|| (aCountryLeague.toLowerCase().equals(
					"Champions League".toLowerCase()))) {
				fileName = "champions_league2";
			} else if (aCountryLeague.toLowerCase().equals(
					"Europa League".toLowerCase())
					|| (aCountryLeague.toLowerCase().equals(
					"Conference League".toLowerCase()))) {
				fileName = "europa_league";
			}
			/*
			 * Some leagues have two words country names
			 *
			 * */
			else if (aCountryLeague.toLowerCase().contains(
					"South Africa".toLowerCase())
					|| aCountryLeague.toLowerCase().contains(
					"South Korea".toLowerCase())
					|| aCountryLeague.toLowerCase().contains(
					"New Zealand".toLowerCase())) {
				// These country names hold exactly one space before the league, so the first two
				// words are joined with an underscore.
				String[] temp = aCountryLeague.split(" ");
				fileName = temp[0].toLowerCase() + "_"
						+ temp[1].toLowerCase();
			} else {
				// Splits on a space or a comma, so "England Premier League" and "England,Premier"
				// both give "england" once lowercased.
				String[] countryLeague = aCountryLeague.split(" |,");

				fileName = countryLeague[0];
			}

			int id = R.drawable.class
					.getField(fileName.toLowerCase()).getInt(null);
			result = id;
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Uses the same country-name rules as getFlagIcon, but looks up a string resource named
	 * "country_" plus the name, e.g. "country_south_africa". If there is no such field, or the
	 * input is null, the original text is returned unchanged.
	 */
	public static String getCountryTranslated(Context aContext,
											  String aCountryLeague) {

		String result = aCountryLeague;
		try {
			String[] countryLeague = null;
			String result_country = "";

			/* Same as in previous function, for two words country names */
			if (aCountryLeague.toLowerCase().contains(
					"South Africa".toLowerCase())
					|| aCountryLeague.toLowerCase().contains(
					"South Korea".toLowerCase())
					|| aCountryLeague.toLowerCase().contains(
					"New Zealand".toLowerCase())) {
				String[] temp = aCountryLeague.split(" ");
				result_country = temp[0].toLowerCase() + "_"
						+ temp[1].toLowerCase();
			} else {
				countryLeague = aCountryLeague.split(" |,");
				result_country = countryLeague[0];
			}

			result_country = "country_" + result_country.toLowerCase();

			int id = R.string.class.getField(result_country).getInt(null);
			result = aContext.getString(id);

		} catch (Exception e) {
		}
		return result;

	}

	/**
	 * Returns an empty string when no language has been saved yet, which callers can test for.
	 */
	public static String getPersistedLocale(Context context) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getString(Constants.PrefNames.LANGUAGE_PREF_NAME, "");
	}

	/**
	 * Reads the device's primary locale; on API 24 and later it is the first entry of the locale
	 * list. If its language code is not in Constants.LANGUAGE_STRINGS, English is returned so the
	 * app only runs in a language it ships.
	 */
	public static Locale getLocaleLanguage() {
		Locale currentLocale;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			currentLocale = Resources.getSystem().getConfiguration().getLocales().get(0);
		else
			currentLocale = Resources.getSystem().getConfiguration().locale;

		String lang = currentLocale.getLanguage();
		boolean found = false;

		for (int i = 0; i < Constants.LANGUAGE_STRINGS.length; i++) {
			if (lang.equals(Constants.LANGUAGE_STRINGS[i])) {
				found = true;
				break;
			}
		}

		if (found == false) {
			currentLocale = new Locale("en");
		}

		return currentLocale;
	}

	/**
	 * Opens the store page for this app's own package id. The fallback inside openPlayStore can
	 * throw, and that is swallowed here.
	 */
	public static void rateThisApp(Context mContext) {
		try {
			Utils.openPlayStore(mContext, mContext.getPackageName());
		} catch (Exception e) {
		}
	}

	/**
	 * Both a null and a non-numeric string make parseInt throw, e.g. "9.99" returns 1000.
	 */
	public static int getIntPrice(String aSub_price) {
		/*
		 * Falls back to 1000 when the price is not an integer
		 */
		int aPrice = 1000;

		try {
			aPrice = Integer.parseInt(aSub_price);
		} catch (Exception e) {
		}
		return aPrice;
	}

	/**
	 * Turns "MMdd"-style keys into "day month": "30601" gives "06 March" and "120501" gives "05
	 * December". Month names come from the default locale. Any other length, or null, returns a
	 * single space. A non-numeric or out-of-range month throws to the caller.
	 */
	public static String getDate(String str) {

		String monthName = "";
		String day = "";
		if (str != null && str.length() >= 5) {
			if (str.length() == 5) {
				monthName = new DateFormatSymbols().getMonths()[Integer
						.parseInt(str.substring(0, 1)) - 1];
				day = str.substring(1, 3);
			} else if (str.length() == 6) {
				monthName = new DateFormatSymbols().getMonths()[Integer
						.parseInt(str.substring(0, 2)) - 1];
				day = str.substring(2, 4);
			}
		}

		String result = day + " " + monthName;
		return result;
	}

	/**
	 * Converts dp values to pixels using the system display density
	 */
	public static int dpToPx(int dp) {
		// The result is truncated: 10dp at density 1.5 gives 15px, and 5dp at density 1.5 gives 7.
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}

	/**
	 * Also truncates, so 15px at density 2.0 gives 7dp and a round trip can lose a pixel.
	 */
	public static int pxToDp(int px) {
		return (int) (px / Resources.getSystem().getDisplayMetrics().density);
	}

	/**
	 * Counts "connecting" as usable. Any error while querying the service gives false, as does
	 * having no active network.
	 */
	public static boolean isNetworkOK(Context mContext) {
		boolean isNetworkOk = false;
		try {
			ConnectivityManager connMgr = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			isNetworkOk = networkInfo != null
					&& networkInfo.isConnectedOrConnecting();
		} catch (Exception e) {
		}
		return isNetworkOk;
	}

	/**
	 * Opens the store's subscription management page in whatever app handles the URL. It does
	 * nothing when no app can.
	 */
	public static void manageSubscr(Context mContext) {
		try {
			mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("https://play.google.com/store/account/subscriptions")));
		} catch (Exception e) {
		}
	}

	public static void shareThisApp(final Context context) {

		// App name used as the share subject
		String appName = context.getString(context.getApplicationInfo().labelRes);

		// Plain-text share whose body is the localized recommendation line followed by the store
		// link for this package; the chooser lets the user pick the target app.
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
		String shareMessage = "\n"
				+ context.getResources().getString(R.string.recommend_app) + ":\n\n";
		shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=" + context.getPackageName();
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
		String chooserTitle = context.getResources().getString(R.string.share_app);
		context.startActivity(Intent.createChooser(shareIntent, chooserTitle));
	}

	public static void sendEmail(final Context context) {

		// The mailto selector limits the chooser to email apps, while the ACTION_SEND intent
		// carries the recipient and subject.
		Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
		selectorIntent.setData(Uri.parse("mailto:"));

		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[]{"feedback@app-support.example"});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				"TeamBet Pro feedback");
		emailIntent.setSelector(selectorIntent);
		try {
			context.startActivity(Intent.createChooser(emailIntent, "Select:"));
		} catch (ActivityNotFoundException e) {
			Utils.makeAToast(context, "No email clients installed.");
		}
	}

	/**
	 * Turns a prediction code into readable text. The code is the first space-separated token, and
	 * the home and away names come from "Home - Away". Until results are loaded, generic home and
	 * away labels replace the team names. Any code that cannot be parsed, or throws while being
	 * read, returns aPrediction unchanged.
	 */
	public static String translateTip(Context aContext, String aMatchName,
									  String aPrediction, boolean resultLoaded) {

		String result = aPrediction;
		String readable_prediction = null;
		String prediction = null;

		try {
			String[] temp = aPrediction.split(" ");
			prediction = temp[0];
		} catch (Exception e) {
			result = aPrediction;
		}

		String homeStr = null;
		String awayStr = null;
		try {
			// A name without " - " gives one part, so results[1] throws and the tip stays
			// untranslated.
			String[] results = aMatchName.split(" - ");
			homeStr = results[0].trim();
			awayStr = results[1].trim();
		} catch (Exception e) {
			// match name could not be split: keep the prediction untranslated
			readable_prediction = aPrediction;
		}

		// This runs after the split, so when the split fails the labels are set but never used.
		if (resultLoaded == false) {
			homeStr = aContext.getString(R.string.homeTeam);
			awayStr = aContext.getString(R.string.awayTeam);
		}

		if (readable_prediction == null) {
			try {
				if (prediction != null) {
					// The "h" suffix marks a half-time pick: "1" gives the home name, and "1h"
					// gives the ht string followed by the home name.
					if (prediction.toLowerCase(Locale.UK).equals("1")
							|| (prediction.toLowerCase(Locale.UK).equals("1h"))) {
						// full or half
						readable_prediction = prediction.length() == 1 ? homeStr
								: aContext.getString(R.string.ht) + homeStr;
					} else if ((prediction.toLowerCase(Locale.UK).equals("x"))
							|| (prediction.toLowerCase(Locale.UK).equals("xh"))) {
						// full or half
						readable_prediction = prediction.length() == 1 ? aContext
								.getString(R.string.draw) : aContext
								.getString(R.string.ht_draw);
					} else if (prediction.toLowerCase(Locale.UK).equals("2")
							|| (prediction.toLowerCase(Locale.UK).equals("2h"))) {
						// full or half
						readable_prediction = prediction.length() == 1 ? awayStr
								: aContext.getString(R.string.ht) + awayStr;
					} else if (prediction.toLowerCase(Locale.UK).equals("1x")
							|| (prediction.toLowerCase(Locale.UK).equals("x1"))) {
						readable_prediction = "1X";

					} else if (prediction.toLowerCase(Locale.UK).equals("x2")
							|| (prediction.toLowerCase(Locale.UK).equals("2x"))) {
						readable_prediction = "X2";

					} else if (prediction.toLowerCase(Locale.UK).equals("12")) {
						readable_prediction = "12";
					} else if (prediction.toLowerCase(Locale.UK).equals("gg")) {
						readable_prediction = aContext
								.getString(R.string.both_teams_to_score_yes);
					} else if (prediction.toLowerCase(Locale.UK).equals("ngg")) {
						readable_prediction = aContext
								.getString(R.string.both_teams_to_score_no);
					} else if (prediction.toLowerCase(Locale.UK).substring(0, 2)
							.equals("ah")) {
						// Asian handicap: "ah1-1.0" gives handicap "-1" and "ah2+0.5" keeps
						// "+0.5". The ".0" trim assumes a sign plus one digit before the point.
						if (prediction.toLowerCase(Locale.UK).charAt(2) == '1') {
							String handicap = prediction.substring(3);

							if (handicap.substring(2).equals(".0")) {
								handicap = handicap.substring(
										0, 2);
							}

							readable_prediction = homeStr
									+ " "
									+ handicap
									+ " "
									+ aContext.getString(R.string.asian_handicap);
						} else if (prediction.toLowerCase(Locale.UK).charAt(2) == '2') {
							String handicap = prediction.substring(3);

							if (handicap.substring(2).equals(".0")) {
								handicap = handicap.substring(
										0, 2);
							}

							readable_prediction = awayStr
									+ " "
									+ handicap
									+ " "
									+ aContext.getString(R.string.asian_handicap);
						}
					} else {
						// Four characters hold a total: "o2.5" gives the over string then "2.5",
						// and "o3.0" trims to "3". Draw-no-bet codes such as "1dnb" reach their
						// branch only after the 'o' and 'u' tests fail.
						if (prediction.length() == 4) {
							String number = prediction.substring(1);
							if (number.substring(1).equals(".0")) {
								number = number.substring(0, 1);
							}
							if (prediction.toLowerCase(Locale.UK).charAt(0) == 'o') {
								readable_prediction = aContext
										.getString(R.string.over) + " " + number; // O/U
							} else if (prediction.toLowerCase(Locale.UK).charAt(0) == 'u') {
								readable_prediction = aContext
										.getString(R.string.under) + " " + number;

							} else if (prediction.toLowerCase().substring(1).equals("dnb")) {
								if (prediction
										.toLowerCase()
										.charAt(0) == '1') {
									readable_prediction = homeStr + " " + aContext.getString(R.string.draw_no_bet);
								} else if (prediction
										.toLowerCase()
										.charAt(0) == '2') {
									readable_prediction = awayStr + " " + aContext.getString(R.string.draw_no_bet);
								}

							}
						} else if (prediction.length() == 5) {
							String number = prediction.substring(2);
							if (number.substring(1).equals(".0")) {
								number = number.substring(0, 1);
							}

							if (prediction.toLowerCase(Locale.UK).charAt(0) == '1') {
								prediction = prediction.substring(1);
								if (prediction.toLowerCase(Locale.UK).charAt(0) == 'o') {
									// Ot 1.5 => 1st team scores more than 1.5
									readable_prediction = homeStr + " "
											+ aContext.getString(R.string.over) + " "
											+ number;
								} else if (prediction.toLowerCase(Locale.UK).charAt(0) == 'u') {
									readable_prediction = homeStr + " "
											+ aContext.getString(R.string.under) + " "
											+ number;

								}
							} else if (prediction.toLowerCase(Locale.UK).charAt(0) == '2') {
								prediction = prediction.substring(1);
								if (prediction.toLowerCase(Locale.UK).charAt(0) == 'o') {
									// Ot 1.5 => 2nd team scores more than 1.5
									readable_prediction = awayStr + " "
											+ aContext.getString(R.string.over) + " "
											+ number;
								} else if (prediction.toLowerCase(Locale.UK).charAt(0) == 'u') {
									readable_prediction = awayStr + " "
											+ aContext.getString(R.string.under) + " "
											+ number;

								}
							}
						} else if (prediction.length() == 6) {

							// Six characters hold a half total: for "o1.51h" the number is "1.5"
							// and the fifth character '1' picks the first-half string. The number
							// is passed as a format argument, and the sixth character is not read.
							String number = prediction.substring(1, 4);
							if (number.substring(1).equals(".0")) {
								number = number.substring(0, 1);
							}

							char half = prediction.charAt(4);

							if (prediction.toLowerCase(Locale.UK).charAt(0) == 'o') {
								if (half == '1') {
									readable_prediction = aContext.getString(
											R.string.over_1half, number);
								} else if (half == '2') {
									readable_prediction = aContext.getString(
											R.string.over_2half, number);
								}

							} else if (prediction.toLowerCase(Locale.UK).charAt(0) == 'u') {
								if (half == '1') {
									readable_prediction = aContext.getString(
											R.string.under_1half, number);
								} else if (half == '2') {
									readable_prediction = aContext.getString(
											R.string.under_2half, number);
								}

							}

						} else if (prediction.length() == 7) {
							// Seven characters hold a team half total: for "2u0.52h" the number is
							// "0.5", and the sixth character '2' gives the away name before the
							// second-half string.
							String number = prediction.substring(2, 5);
							if (number.substring(1).equals(".0")) {
								number = number.substring(0, 1);
							}

							char half = prediction.charAt(5);

							if (prediction.toLowerCase(Locale.UK).charAt(0) == '1') {
								if (prediction
										.toLowerCase(Locale.UK)
										.charAt(1) == 'o') {

									if (half == '1') {
										readable_prediction = homeStr
												+ " "
												+ aContext.getString(
												R.string.over_1half, number);
									} else if (half == '2') {
										readable_prediction = homeStr
												+ " "
												+ aContext.getString(
												R.string.over_2half, number);
									}
								} else if (prediction
										.toLowerCase(Locale.UK)
										.charAt(1) == 'u') {

									if (half == '1') {
										readable_prediction = homeStr
												+ " "
												+ aContext.getString(
												R.string.under_1half, number);
									} else if (half == '2') {
										readable_prediction = homeStr
												+ " "
												+ aContext.getString(
												R.string.under_2half, number);
									}

								}

							} else if (prediction.toLowerCase(Locale.UK).charAt(0) == '2') {
								if (prediction
										.toLowerCase(Locale.UK)
										.charAt(1) == 'o') {

									if (half == '1') {
										readable_prediction = awayStr
												+ " "
												+ aContext.getString(
												R.string.over_1half, number);
									} else if (half == '2') {
										readable_prediction = awayStr
												+ " "
												+ aContext.getString(
												R.string.over_2half, number);
									}
								} else if (prediction
										.toLowerCase(Locale.UK)
										.charAt(1) == 'u') {

									if (half == '1') {
										readable_prediction = awayStr
												+ " "
												+ aContext.getString(
												R.string.under_1half, number);
									} else if (half == '2') {
										readable_prediction = awayStr
												+ " "
												+ aContext.getString(
												R.string.under_2half, number);
									}

								}
							}

						}
					}
				}
			} catch (Exception e) {
				// Only the readable text is abandoned here; result still holds aPrediction.
				logMessage("Error while translating server side tip", null);
			}
		}

		if (readable_prediction != null) {
			result = readable_prediction;
		}

		return result;
	}

	/**
	 * Writes debug output only when the MESSAGE_SHOULD_BE_LOGGED constant is set, and a null tag
	 * falls back to the shared log tag.
	 */
	public static void logMessage(String message, String tag) {
		if (Constants.MESSAGE_SHOULD_BE_LOGGED) {
			Log.d(tag != null ? tag : Constants.LOG_TAG, message);
		}
	}

}
