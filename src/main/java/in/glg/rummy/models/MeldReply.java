/*
 * Built by the client through setters and written by Simple XML as a reply element; optional
 * attributes left null are not written.
 */
package in.glg.rummy.models;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/** The answer to the server's meld request (uuid = its msg_uuid): the declared groups. */
@Root(name = "reply", strict = false)
public class MeldReply {
    @Attribute(required = false)
    private String uuid;
    @Attribute(required = false)
    private String type;
    @Attribute(required = false)
    private String text;
    @Attribute(required = false)
    private String tableId;
    @Attribute(required = false)
    private String timeStamp;
    /**
     * Written as a wrapper of meld_box entries; getMeldBoxes returns the stored list itself, so it
     * is null until setMeldBoxes runs and a caller's additions go straight into the reply.
     */
    @ElementList(required = false, entry = "meld_box")
    private List<MeldBox> meldBoxes;

    public void setUuid(String uuid) { this.uuid = uuid; }
    public void setType(String type) { this.type = type; }
    public void setText(String text) { this.text = text; }
    public void setTableId(String tableId) { this.tableId = tableId; }
    public void setTimeStamp(String timeStamp) { this.timeStamp = timeStamp; }
    public List<MeldBox> getMeldBoxes() { return meldBoxes; }
    public void setMeldBoxes(List<MeldBox> meldBoxes) { this.meldBoxes = meldBoxes; }
}
