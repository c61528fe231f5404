/*
 * Simple XML fills it from a game element, skipping unknown content; every attribute is optional
 * and kept as text, so each getter may return null and numbers are parsed by the caller.
 */
package in.glg.rummy.models;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/** One finished deal on the scoreboard; without game_player it describes the user's own line. */
@Root(name = "game", strict = false)
public class Game {
    @Attribute(required = false)
    private String gameId;
    @Attribute(required = false)
    private String nickName;
    @Attribute(required = false)
    private String points;
    @Attribute(required = false)
    private String score;
    @Attribute(required = false)
    private String result;
    /**
     * Holds user entries read under a wrapper element; null when the game has none.
     */
    @ElementList(required = false, entry = "user")
    private List<User> gamePlayer;

    public String getGameId() { return gameId; }
    public String getNickName() { return nickName; }
    public String getPoints() { return points; }
    public String getScore() { return score; }
    public String getResult() { return result; }
    public List<User> getGamePlayer() { return gamePlayer; }
}
