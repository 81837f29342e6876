package com.zennofen.bettingtips;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Configuration;

import com.zennofen.bettingtips.activity.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/** The rules the tips lists rest on: the date key, tip codes, flags, countries and dates. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private String tip(String code) {
        return Utils.translateTip(app, "Arsenal - Chelsea", code, true);
    }

    @Test
    public void lastKeyIsFourDaysBackOrTheFirstOfJanuary() {
        LocalDate today = LocalDate.now();
        String expected = today.getMonthValue() == 1 && today.getDayOfMonth() <= 4 ? "010101"
                : today.minusDays(4).format(DateTimeFormatter.ofPattern("MMdd")) + "01";
        assertEquals(expected, Utils.getLastMonthDayMatchNb(app));
    }

    @Test
    public void tipCodesBecomeReadableText() {
        assertEquals("Arsenal", tip("1"));
        assertEquals(app.getString(R.string.ht) + "Chelsea", tip("2H"));
        assertEquals(app.getString(R.string.draw), tip("x"));
        assertEquals(app.getString(R.string.ht_draw), tip("XH"));
        assertEquals("1X", tip("x1"));
        assertEquals("X2", tip("2x"));
        assertEquals("12", tip("12"));
        assertEquals(app.getString(R.string.both_teams_to_score_yes), tip("GG"));
        assertEquals(app.getString(R.string.both_teams_to_score_no), tip("NGG"));
        assertEquals("Arsenal -1 " + app.getString(R.string.asian_handicap), tip("AH1-1.0"));
        assertEquals("Chelsea +0.5 " + app.getString(R.string.asian_handicap), tip("AH2+0.5"));
        assertEquals(app.getString(R.string.under) + " 2", tip("U2.0"));
        assertEquals("Chelsea " + app.getString(R.string.draw_no_bet), tip("2DNB"));
        assertEquals("Arsenal " + app.getString(R.string.over) + " 1.5", tip("1O1.5 extra words"));
        assertEquals(app.getString(R.string.under_2half, "1.5"), tip("U1.52H"));
        assertEquals("Chelsea " + app.getString(R.string.over_1half, "0.5"), tip("2O0.51H"));
    }

    @Test
    public void unknownCodesAndUnsplittableMatchesKeepTheRawTip() {
        assertEquals("ZZZ", tip("ZZZ"));
        assertEquals("Z", tip("Z"));
        assertEquals("1", Utils.translateTip(app, "Arsenal v Chelsea", "1", true));
        assertEquals(app.getString(R.string.homeTeam), Utils.translateTip(app, "Arsenal - Chelsea", "1", false));
    }

    @Test
    public void flagsAndCountriesFallBackToTheDefaultIconAndTheRawName() {
        assertEquals(R.drawable.champions_league2, Utils.getFlagIcon(app, "UCL"));
        assertEquals(R.drawable.europa_league, Utils.getFlagIcon(app, "Conference League"));
        assertEquals(R.drawable.new_zealand, Utils.getFlagIcon(app, "New Zealand Premiership"));
        assertEquals(R.drawable.default_icon, Utils.getFlagIcon(app, "England, Premier League"));

        assertEquals(app.getString(R.string.country_south_africa), Utils.getCountryTranslated(app, "South Africa Premiership"));
        assertEquals("Spain La Liga", Utils.getCountryTranslated(app, "Spain La Liga"));
        Configuration german = new Configuration(app.getResources().getConfiguration());
        german.setLocale(new Locale("de"));
        assertEquals("Neuseeland", Utils.getCountryTranslated(app.createConfigurationContext(german), "New Zealand League"));
    }

    @Test
    public void datesReadTheMonthAndDayOfTheKey() {
        Locale.setDefault(Locale.ENGLISH);
        assertEquals("26 February", Utils.getDate("022601"));
        assertEquals("26 February", Utils.getDate("22601"));
        assertEquals(" ", Utils.getDate("0226"));
    }
}
