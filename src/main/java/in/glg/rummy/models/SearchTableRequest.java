/*
 * Builds a search_join_table request from setters alone and is then written out as XML. Every
 * field is a String set by the caller, and any field never set stays null. Numbers such as the bet
 * or player count travel as text, and nothing here checks that the settings agree with each other.
 */
package in.glg.rummy.models;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/** command "search_join_table": join another table like the one that ended. */
@Root(name = "request", strict = false)
public class SearchTableRequest {
    /**
     * Has no default, unlike the command of TableCards, so the caller must set "search_join_table"
     * before writing.
     */
    @Attribute(required = false)
    private String command;
    @Attribute(required = false)
    private String uuid;
    @Attribute(required = false)
    private String tableId;
    @Attribute(required = false)
    private String userId;
    @Attribute(required = false)
    private String nickName;
    /**
     * Kept as the server's text, so a value read from TableDetails.getBet can be passed on without
     * parsing.
     */
    @Attribute(required = false)
    private String bet;
    @Attribute(required = false)
    private String tableType;
    @Attribute(required = false)
    private String tableCost;
    /**
     * Text such as "2" or "6", the same form TableDetails.getMaxPlayer returns, so a value copied
     * across needs no conversion.
     */
    @Attribute(required = false)
    private String maxPlayers;
    @Attribute(required = false)
    private String conversion;
    @Attribute(required = false)
    private String streamId;
    @Attribute(required = false)
    private String streamName;
    @Attribute(required = false)
    private String gamesettingsId;

    public void setCommand(String command) { this.command = command; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public void setTableId(String tableId) { this.tableId = tableId; }
    public void setUserId(String userId) { this.userId = userId; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public void setBet(String bet) { this.bet = bet; }
    public void setTableType(String tableType) { this.tableType = tableType; }
    public void setTableCost(String tableCost) { this.tableCost = tableCost; }
    public void setMaxPlayers(String maxPlayers) { this.maxPlayers = maxPlayers; }
    public void setConversion(String conversion) { this.conversion = conversion; }
    public void setStreamId(String streamId) { this.streamId = streamId; }
    public void setStreamName(String streamName) { this.streamName = streamName; }
    public void setGamesettingsId(String gamesettingsId) { this.gamesettingsId = gamesettingsId; }
}
