/*
 * A read-only XML model of one table. Simple fills its text attributes, the nested game details
 * and middle elements, and two player lists, and callers read them through getters. Every value
 * arrives as text, so numbers, flags and timestamps are parsed by the reader, for example with
 * Utils.formatString or convertTimeStampToAnyDateFormat. The root is not strict, so unknown parts
 * of the element are skipped.
 */
package in.glg.rummy.models;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * A table's settings and seats, as returned by get_table_details. table_type is e.g. PR_JOKER,
 * PR_NOJOKER, BEST_OF_2, BEST_OF_3, 101_POOL, 201_POOL; table_cost CASH_CASH or FUNCHIPS_FUNCHIPS;
 * max_player "2" or "6"; game_start "true"/"false"; starttime the scheduled start (seconds).
 * Before the game starts each player's place is its seat as the recipient sees it (1 = you).
 */
@Root(name = "table_details", strict = false)
public class TableDetails {
    @Attribute(required = false)
    private String tableId;
    @Attribute(required = false)
    private String tableType;
    @Attribute(required = false)
    private String tableCost;
    @Attribute(required = false)
    private String bet;
    /**
     * Text such as "2" or "6"; the getter returns null when the attribute is absent, so check it
     * before parsing.
     */
    @Attribute(required = false)
    private String maxPlayer;
    @Attribute(required = false)
    private String minimumbuyin;
    @Attribute(required = false)
    private String maximumbuyin;
    @Attribute(required = false)
    private String meldTimeout;
    /**
     * Scheduled start in seconds, as text. Utils.convertTimeStampToAnyDateFormat treats any value
     * above 1e11 as milliseconds; a value such as 1e9 is read as seconds and multiplied by 1000.
     */
    @Attribute(required = false)
    private String starttime;
    /**
     * The text "true" or "false"; Boolean.parseBoolean turns null or any other value into false.
     */
    @Attribute(required = false)
    private String gameStart;
    @Attribute(required = false)
    private String dealer_id;
    @Attribute(required = false)
    private String middlejoin;
    @Attribute(required = false)
    private String tournament_table;
    @Attribute(required = false)
    private String conversion;
    @Attribute(required = false)
    private String streamid;
    @Attribute(required = false)
    private String streamname;
    @Attribute(required = false)
    private String gamesettingid;
    @Attribute(required = false)
    private String fun_chips;
    /**
     * Null when the element is absent; nothing here creates a default.
     */
    @Element(required = false)
    private GameDetails gameDetails;
    /**
     * Starts as an empty list, so getPlayers is not null when no player entries arrive.
     * PlayerComparator can sort it by place.
     */
    @ElementList(required = false, entry = "player")
    private List<GamePlayer> players = new ArrayList<>();
    /**
     * Has no default, unlike players, so getDropList returns null when the element is absent and
     * callers must check it.
     */
    @ElementList(required = false, entry = "player")
    private List<GamePlayer> dropList;
    @Element(required = false)
    private Middle middle;

    public String getTableId() { return tableId; }
    public String getTableType() { return tableType; }
    public String getTableCost() { return tableCost; }
    public String getBet() { return bet; }
    public String getMaxPlayer() { return maxPlayer; }
    public String getMinimumbuyin() { return minimumbuyin; }
    public String getMaximumbuyin() { return maximumbuyin; }
    public String getMeldTimeout() { return meldTimeout; }
    public String getStarttime() { return starttime; }
    public String getGameStart() { return gameStart; }
    public String getDealer_id() { return dealer_id; }
    public String getMiddlejoin() { return middlejoin; }
    public String getTournament_table() { return tournament_table; }
    public String getConversion() { return conversion; }
    public String getStreamid() { return streamid; }
    public String getStreamname() { return streamname; }
    public String getGamesettingid() { return gamesettingid; }
    public String getFun_chips() { return fun_chips; }
    public GameDetails getGameDetails() { return gameDetails; }
    public List<GamePlayer> getPlayers() { return players; }
    public List<GamePlayer> getDropList() { return dropList; }
    public Middle getMiddle() { return middle; }
}
