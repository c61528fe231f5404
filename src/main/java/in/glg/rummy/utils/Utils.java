package in.glg.rummy.utils;

import android.content.Context;
import android.util.Log;

import in.glg.rummy.api.Xml;
import in.glg.rummy.models.EngineRequest;
import in.glg.rummy.models.Event;
import in.glg.rummy.models.PlayingCard;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/** Shared game state, settings and helpers of the game screens. */
public class Utils {
    private static final String TAG = Utils.class.getName();

    /** Suit letters; a card's drawable is suit + face, e.g. "s10". */
    public static final String DIAMOND = "d";
    public static final String CLUB = "c";
    public static final String SPADE = "s";
    public static final String HEART = "h";

    /** Milliseconds per countdown tick. */
    public static final int TIMER_INTERVAL = 1000;
    /** Points counted against a hand in points rummy (the cap of a PR_JOKER deal). */
    public static final String PR_JOKER_POINTS = "80";

    /** The last SHOW event and meld request, replayed when a table screen is rebuilt. */
    public static Event SHOW_EVENT;
    public static EngineRequest MELD_REQUEST;
    public static boolean SHOW_LOBBY = false;
    public static boolean FLAG_OPPOSITE_USER = false;
    /** Cached table-level events (get_table_details, players_rank, TOURNEY_BALANCE). */
    public static List<Event> tableDetailsList = new ArrayList<>();

    /** Game-event tracker endpoint: {@code <rummy.web.url>api/v1/events/}. */
    public static String events_url = webUrl() + "api/v1/events/";

    /** Setting rummy.web.url (default http://127.0.0.1:8765/), always ending in '/'. */
    public static String webUrl() {
        String url = System.getProperty("rummy.web.url", "http://127.0.0.1:8765/");
        return url.endsWith("/") ? url : url + "/";
    }

    /** Setting rummy.engine.host: the game server's host (default 127.0.0.1). */
    public static String engineHost() {
        return System.getProperty("rummy.engine.host", "127.0.0.1");
    }

    /** Setting rummy.engine.port: the game server's port (default 8766). */
    public static int enginePort() {
        return Integer.parseInt(System.getProperty("rummy.engine.port", "8766"));
    }

    /** Setting rummy.player: the nick name the start logs in with (default player1). */
    public static String playerName() {
        return System.getProperty("rummy.player", "player1");
    }

    /** The request as one line of protocol XML (see api.Xml), or null if it cannot be written. */
    public static String getObjXMl(Object request) {
        try {
            return Xml.write(request);
        } catch (Exception e) {
            Log.e(TAG, "getObjXMl: " + e);
            return null;
        }
    }

    /** The drawable of a card, named suit + face in lower case (e.g. "s10"); 0 when there is none. */
    public static int getCardDrawable(Context context, PlayingCard card) {
        if (card == null || card.getSuit() == null || card.getFace() == null) {
            return 0;
        }
        String name = (card.getSuit() + card.getFace()).toLowerCase(Locale.ROOT);
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    /** A whole number of seconds from a server value: "30", "30.0" and " 30 " give "30"; null gives "0". */
    public static String formatString(String value) {
        if (value == null) {
            return "0";
        }
        String s = value.trim();
        int dot = s.indexOf('.');
        if (dot >= 0) {
            s = s.substring(0, dot);
        }
        return s.isEmpty() || s.equals("-") ? "0" : s;
    }

    /** The name shown for a table type, e.g. PR_JOKER -> "Points Rummy", 101_POOL -> "101 Pool". */
    public static String formatTableName(String tableType) {
        if (tableType == null) {
            return "";
        }
        String t = tableType.toUpperCase(Locale.US);
        if (t.equals("PR_JOKER")) {
            return "Points Rummy";
        } else if (t.equals("PR_NOJOKER")) {
            return "Points Rummy (No Joker)";
        } else if (t.startsWith("BEST_OF_")) {
            return "Best of " + t.substring("BEST_OF_".length());
        } else if (t.contains("101_POOL")) {
            return "101 Pool";
        } else if (t.contains("201_POOL")) {
            return "201 Pool";
        }
        return tableType.replace('_', ' ');
    }

    /** One word for the chips a table plays for: CASH_CASH -> "Cash", FUNCHIPS_FUNCHIPS -> "Fun". */
    public static String getTableType(String tableCost) {
        if (tableCost == null || tableCost.isEmpty()) {
            return "Chips";
        }
        String c = tableCost.toUpperCase(Locale.US);
        if (c.startsWith("CASH")) {
            return "Cash";
        } else if (c.startsWith("FUN")) {
            return "Fun";
        } else if (c.startsWith("LOYALTY")) {
            return "Loyalty";
        }
        return tableCost.replace(' ', '_');
    }

    /** versionName of the app, or "" if it has none. */
    public static String getVersionNumber(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /** Formats a timestamp in seconds (or milliseconds, if it is that large) with the pattern. */
    public static String convertTimeStampToAnyDateFormat(String timestamp, String pattern) {
        try {
            double value = Double.parseDouble(timestamp.trim());
            long millis = value > 1e11 ? (long) value : (long) (value * 1000);
            return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
        } catch (Exception e) {
            return "";
        }
    }
}
