/*
 * Simple XML fills it from an event element; with strict=false any unknown attribute or element is
 * skipped, and since every member is optional an absent one stays null, or 0 for the int userId.
 * Nested content arrives as TableDetails, Stack, TableCards and Middle elements plus lists of
 * players, cards and tourneys. Only some fields have setters, so the rest are set only by the
 * parser, and toString gives a one-line summary for logs.
 */
package in.glg.rummy.models;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * A pushed server event, {@code <event event_name="TURN_UPDATE" table_id="1001" user_id="101"
 * time_out="30">...</event>}, posted on EventBus. Which fields are set depends on event_name.
 * user_id is numeric; timestamps are in seconds.
 */
@Root(name = "event", strict = false)
public class Event {
    @Attribute(required = false)
    private String eventName;
    @Attribute(required = false)
    private String tableId;
    /**
     * The only primitive field: a missing user id reads as 0, which getUserId cannot tell apart
     * from a real 0.
     */
    @Attribute(required = false)
    private int userId;
    @Attribute(required = false)
    private String nickName;
    @Attribute(required = false)
    private String face;
    @Attribute(required = false)
    private String suit;
    @Attribute(required = false)
    private String gameId;
    /**
     * Kept as text, like the counts and amounts below, so callers parse or compare the strings
     * themselves.
     */
    @Attribute(required = false)
    private String autoPlay;
    @Attribute(required = false)
    private String autoPlayCount;
    @Attribute(required = false)
    private String totalCount;
    @Attribute(required = false)
    private String status;
    @Attribute(required = false)
    private String timestamp;
    @Attribute(required = false)
    private String startTime;
    @Attribute(required = false)
    private String tournamentId;
    @Attribute(required = false)
    private String tableJoinAs;
    @Attribute(required = false)
    private String reason;
    @Attribute(required = false)
    private String dealerId;
    @Attribute(required = false)
    private String prizeMoney;
    @Attribute(required = false)
    private String rejoinScore;
    @Attribute(required = false)
    private String winnerNickName;
    @Attribute(required = false)
    private String winnerId;
    @Attribute(required = false)
    private String split;
    @Attribute(required = false)
    private String timeOut;
    @Attribute(required = false)
    private String autoExtraTime;
    @Attribute(required = false)
    private String autoExtraChunks;
    @Attribute(required = false)
    private String seat;
    @Attribute(required = false)
    private String buyinamount;
    @Attribute(required = false)
    private String deviceId;
    @Attribute(required = false)
    private String playerLevel;
    @Attribute(required = false)
    private String gameStack;
    @Attribute(required = false)
    private String tableType;
    @Attribute(required = false)
    private String meldTimeOut;
    @Attribute(required = false)
    private String tossWinner;
    @Attribute(required = false)
    private String jocker;
    @Attribute(required = false)
    private String msg_uuid;
    @Attribute(required = false)
    private String buyin_amount;
    @Attribute(required = false)
    private String value_rake;
    @Attribute(required = false)
    private String to_level;
    /**
     * Single nested objects; each is null when the event carries no such child element.
     */
    @Element(required = false)
    private TableDetails tableDetails;
    @Element(required = false)
    private Stack turnUpdateStack;
    @Element(required = false)
    private TableCards tableCards;
    @Element(required = false)
    private Middle splitter;
    /**
     * Not inline, so each list is read from a wrapper element named after its field; player and
     * players share the player entry name but differ in that wrapper, and either may be null.
     */
    @ElementList(required = false, entry = "player")
    private List<GamePlayer> player;
    @ElementList(required = false, entry = "player")
    private List<GamePlayer> players;
    /**
     * The three card lists work the same way: playingCards, faceDownStack and faceUpStack each
     * hold card entries under their own wrapper, and each is null when its wrapper is absent.
     */
    @ElementList(required = false, entry = "card")
    private List<PlayingCard> playingCards;
    @ElementList(required = false, entry = "card")
    private List<PlayingCard> faceDownStack;
    @ElementList(required = false, entry = "card")
    private List<PlayingCard> faceUpStack;
    /**
     * Null unless the event carries a tourney list.
     */
    @ElementList(required = false, entry = "tourney")
    private List<Tourney> tourneys;

    public String getEventName() { return eventName; }
    /**
     * Setters exist for the first six attributes and the player list, letting client code build or
     * change an Event without the parser.
     */
    public void setEventName(String eventName) { this.eventName = eventName; }
    public String getTableId() { return tableId; }
    public void setTableId(String tableId) { this.tableId = tableId; }
    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getFace() { return face; }
    public void setFace(String face) { this.face = face; }
    public String getSuit() { return suit; }
    public void setSuit(String suit) { this.suit = suit; }
    public String getGameId() { return gameId; }
    public void setGameId(String gameId) { this.gameId = gameId; }
    public String getAutoPlay() { return autoPlay; }
    public void setAutoPlay(String autoPlay) { this.autoPlay = autoPlay; }
    public String getAutoPlayCount() { return autoPlayCount; }
    /**
     * Reads totalCount, null when the attribute is absent.
     */
    public String getTotalCounr() { return totalCount; }
    public String getStatus() { return status; }
    public String getTimestamp() { return timestamp; }
    public String getStartTime() { return startTime; }
    public String getTournamentId() { return tournamentId; }
    public String getTableJoinAs() { return tableJoinAs; }
    public String getReason() { return reason; }
    public String getDealerId() { return dealerId; }
    public String getPrizeMoney() { return prizeMoney; }
    public String getRejoinScore() { return rejoinScore; }
    public String getWinnerNickName() { return winnerNickName; }
    public String getWinnerId() { return winnerId; }
    public String getSplit() { return split; }
    public String getTimeOut() { return timeOut; }
    public String getAutoExtraTime() { return autoExtraTime; }
    public String getAutoExtraChunks() { return autoExtraChunks; }
    public String getSeat() { return seat; }
    public String getBuyinamount() { return buyinamount; }
    public String getDeviceId() { return deviceId; }
    public String getPlayerLevel() { return playerLevel; }
    public String getGameStack() { return gameStack; }
    public String getTableType() { return tableType; }
    public String getMeldTimeOut() { return meldTimeOut; }
    public String getTossWinner() { return tossWinner; }
    public String getJocker() { return jocker; }
    public String getMsg_uuid() { return msg_uuid; }
    public String getBuyin_amount() { return buyin_amount; }
    public String getValue_rake() { return value_rake; }
    public String getTo_level() { return to_level; }
    public TableDetails getTableDetails() { return tableDetails; }
    public Stack getTurnUpdateStack() { return turnUpdateStack; }
    public TableCards getTableCards() { return tableCards; }
    public Middle getSplitter() { return splitter; }
    public List<GamePlayer> getPlayer() { return player; }
    public void setPlayer(List<GamePlayer> player) { this.player = player; }
    public List<GamePlayer> getPlayers() { return players; }
    public List<PlayingCard> getPlayingCards() { return playingCards; }
    /**
     * Getters hand back the parsed lists themselves, so changes made by a caller are seen by every
     * other holder of this event.
     */
    public List<PlayingCard> getFaceDownStack() { return faceDownStack; }
    public List<PlayingCard> getFaceUpStack() { return faceUpStack; }
    public List<Tourney> getTourneys() { return tourneys; }

    @Override
    public String toString() {
        // Names only the event, table and user, leaving nested lists out so a log entry stays on
        // one line; absent values print as null and a missing user as 0.
        return "Event{" + eventName + ", table " + tableId + ", user " + userId + "}";
    }
}
