package in.glg.rummy.models;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * One group of cards in a meld: {@code <meld_box type=".." points=".."><card/>..</meld_box>}.
 * The client sends only the cards; the server may add the group's type ("pure", "impure",
 * "set", "invalid") and points when it checks a meld.
 */
@Root(name = "meld_box", strict = false)
public class MeldBox {
    @Attribute(required = false)
    private String type;
    @Attribute(required = false)
    private String points;
    @ElementList(inline = true, required = false, entry = "card")
    private List<PlayingCard> meldBoxes;

    public List<PlayingCard> getMeldBoxes() { return meldBoxes; }
    public void setMeldBoxes(List<PlayingCard> meldBoxes) { this.meldBoxes = meldBoxes; }
    public String getType() { return type; }
    public String getPoints() { return points; }
}
