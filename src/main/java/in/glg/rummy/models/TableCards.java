package in.glg.rummy.models;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * The hand with its slots. Sent by the client as a request ({@code command="card_slots"}) and
 * returned by the server inside a SEND_SLOTS event; an empty slot separates two groups.
 */
@Root(name = "request", strict = false)
public class TableCards {
    @Attribute(required = false)
    private String command = "card_slots";
    @Attribute(required = false)
    private String uuid;
    @Attribute(required = false)
    private String tableId;
    @ElementList(required = false, entry = "card")
    private List<PlayingCard> cards;

    public void setUuid(String uuid) { this.uuid = uuid; }
    public void setTableId(String tableId) { this.tableId = tableId; }
    public String getTableId() { return tableId; }
    public void setCards(ArrayList<PlayingCard> cards) { this.cards = cards; }
    public List<PlayingCard> getCards() { return cards; }
}
