/*
 * The client fills it with setters and Simple XML writes it as a request element, leaving out
 * attributes that stay null.
 */
package in.glg.rummy.models;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/** check_meld / meld: the groups, and for meld the card discarded on show (face/suit). */
@Root(name = "request", strict = false)
public class MeldRequest {
    @Attribute(required = false)
    private String command;
    @Attribute(required = false)
    private String uuid;
    @Attribute(required = false)
    private String tableId;
    @Attribute(required = false)
    private String face;
    @Attribute(required = false)
    private String suit;
    /**
     * Holds meld_box entries under a wrapper element; getMeldBoxes hands back this same list, null
     * until setMeldBoxes is called.
     */
    @ElementList(required = false, entry = "meld_box")
    private List<MeldBox> meldBoxes;

    /**
     * The attributes have setters only, so callers fill this type for writing and never read those
     * fields back.
     */
    public void setCommand(String command) { this.command = command; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public void setTableId(String tableId) { this.tableId = tableId; }
    public void setFace(String face) { this.face = face; }
    public void setSuit(String suit) { this.suit = suit; }
    public List<MeldBox> getMeldBoxes() { return meldBoxes; }
    public void setMeldBoxes(List<MeldBox> meldBoxes) { this.meldBoxes = meldBoxes; }
}
