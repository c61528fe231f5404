/*
 * Holds the parsed get_table_extra reply: the picks and discards as <pick_discard> entries inside
 * a <pick_discards_list> element, plus a nested <score_board> and a nested <event>, each optional.
 */
package in.glg.rummy.api.response;

import in.glg.rummy.models.Event;
import in.glg.rummy.models.PickDiscard;
import in.glg.rummy.models.ScoreBoard;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/** Reply to get_table_extra: the deal's picks/discards, the scoreboard and the last GAME_RESULT. */
@Root(name = "reply", strict = false)
public class TableExtraResponce extends Reply {
    @Attribute(required = false)
    private String tableId;
    /**
     * Starts as an empty ArrayList, so a reply without the list still gives callers an empty list
     * instead of null.
     */
    @ElementList(required = false, entry = "pick_discard")
    private List<PickDiscard> pickDiscardsList = new ArrayList<>();
    @Element(required = false)
    private ScoreBoard scoreBoard;
    @Element(required = false)
    private Event event;

    public String getTableId() { return tableId; }
    public List<PickDiscard> getPickDiscardsList() { return pickDiscardsList; }
    public ScoreBoard getScoreBoard() { return scoreBoard; }
    public Event getEvent() { return event; }
}
