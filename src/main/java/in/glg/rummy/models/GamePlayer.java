/*
 * A mutable player record that Simple XML fills from a player element and that client code can
 * also build through its setters. Unknown content is skipped and every attribute is optional, so
 * text fields may be null; numbers stay as strings for callers to parse. The three flags are
 * stored as Boolean so an absent attribute stays null, and their getters turn that into false.
 */
package in.glg.rummy.models;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * A player at a table, as listed by table details, SITTING_SEQ, TABLE_TOSS (suit/face of the toss
 * card), GAME_RESULT/PRE_GAME_RESULT (points, score, total_score, result, meld_list) and the
 * tourney events (rank). User ids are numeric strings.
 */
@Root(name = "player", strict = false)
public class GamePlayer {
    @Attribute(required = false)
    private String user_id;
    @Attribute(required = false)
    private String nick_name;
    @Attribute(required = false)
    private String seat;
    @Attribute(required = false)
    private String place;
    @Attribute(required = false)
    private String autoplay;
    @Attribute(required = false)
    private String autoplay_count;
    @Attribute(required = false)
    private String totalCount;
    @Attribute(required = false)
    private String points;
    @Attribute(required = false)
    private String score;
    @Attribute(required = false)
    private String totalScore;
    @Attribute(required = false)
    private String result;
    @Attribute(required = false)
    private String amount;
    /**
     * Boxed so a missing attribute stays null while parsing; isDropped and its siblings report
     * false both for that and for an explicit false.
     */
    @Attribute(required = false)
    private Boolean dropped;
    @Attribute(required = false)
    private Boolean middleJoin;
    @Attribute(required = false)
    private Boolean left;
    @Attribute(required = false)
    private String playerlevel;
    /**
     * minimumBuyin has a getter but no setter, so only the parser sets it.
     */
    @Attribute(required = false)
    private String minimumBuyin;
    @Attribute(required = false)
    private String buyinammount;
    @Attribute(required = false)
    private String deviceId;
    /**
     * rank, suit and face have getters only, so they come from the parsed element alone.
     */
    @Attribute(required = false)
    private String rank;
    @Attribute(required = false)
    private String suit;
    @Attribute(required = false)
    private String face;
    @ElementList(required = false, entry = "meld_box")
    private List<MeldBox> meldList;

    /**
     * Each plain getter returns the stored value unchanged, null when the attribute was absent.
     */
    public String getUser_id() { return user_id; }
    public void setUser_id(String user_id) { this.user_id = user_id; }
    public String getNick_name() { return nick_name; }
    public void setNick_name(String nick_name) { this.nick_name = nick_name; }
    public String getSeat() { return seat; }
    public void setSeat(String seat) { this.seat = seat; }
    public String getPlace() { return place; }
    public void setPlace(String place) { this.place = place; }
    public String getAutoplay() { return autoplay; }
    public void setAutoplay(String autoplay) { this.autoplay = autoplay; }
    public String getAutoplay_count() { return autoplay_count; }
    public void setAutoplay_count(String autoplay_count) { this.autoplay_count = autoplay_count; }
    public String getTotalCount() { return totalCount; }
    public void setTotalCount(String totalCount) { this.totalCount = totalCount; }
    public String getPoints() { return points; }
    public void setPoints(String points) { this.points = points; }
    public String getScore() { return score; }
    public void setScore(String score) { this.score = score; }
    public String getTotalScore() { return totalScore; }
    public void setTotalScore(String totalScore) { this.totalScore = totalScore; }
    public String getResult() { return result; }
    public void setResult(String result) { this.result = result; }
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    /**
     * Boolean.TRUE.equals returns false for null, so an absent flag never throws on unboxing; e.g.
     * no dropped attribute gives false, dropped="true" gives true.
     */
    public boolean isDropped() { return Boolean.TRUE.equals(dropped); }
    /**
     * The setter boxes the primitive, so once set the field is never null again.
     */
    public void setDropped(boolean dropped) { this.dropped = dropped; }
    public boolean isMiddleJoin() { return Boolean.TRUE.equals(middleJoin); }
    public void setMiddleJoin(boolean middleJoin) { this.middleJoin = middleJoin; }
    public boolean isLeft() { return Boolean.TRUE.equals(left); }
    public void setLeft(boolean left) { this.left = left; }
    public String getPlayerlevel() { return playerlevel; }
    public void setPlayerlevel(String playerlevel) { this.playerlevel = playerlevel; }
    public String getMinimumBuyin() { return minimumBuyin; }
    public String getBuyinammount() { return buyinammount; }
    public void setBuyinammount(String buyinammount) { this.buyinammount = buyinammount; }
    /**
     * deviceId can be written here but has no getter in this class.
     */
    public void setDEVICE_ID(String deviceId) { this.deviceId = deviceId; }
    public String getRank() { return rank; }
    public String getSuit() { return suit; }
    public String getFace() { return face; }
    /**
     * Returns the parsed meld groups themselves, each a meld_box entry under a wrapper element, or
     * null when none were sent.
     */
    public List<MeldBox> getMeldList() { return meldList; }
}
