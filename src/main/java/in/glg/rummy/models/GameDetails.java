package in.glg.rummy.models;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/** The running game of a table: {@code <game_details game_id="12-1" prize_money="19.6"/>}. */
@Root(name = "game_details", strict = false)
public class GameDetails {
    @Attribute(required = false)
    private String gameId;
    @Attribute(required = false)
    private String prizeMoney;

    public String getGameId() { return gameId; }
    public String getPrizeMoney() { return prizeMoney; }
}
