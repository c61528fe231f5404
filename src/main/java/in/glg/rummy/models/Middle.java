package in.glg.rummy.models;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * A list of players wrapped in one element: the middle joiners of TableDetails and the
 * splitters of a SPLIT_RESULT event ({@code <splitter><player><player .../></player></splitter>}).
 */
@Root(name = "middle", strict = false)
public class Middle {
    @ElementList(required = false, entry = "player")
    private List<GamePlayer> player;

    public List<GamePlayer> getPlayer() { return player; }
}
