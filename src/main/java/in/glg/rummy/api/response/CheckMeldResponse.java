package in.glg.rummy.api.response;

import in.glg.rummy.models.MeldBox;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * Reply to check_meld: score is the points the hand would count now (0 for a valid declaration),
 * valid "true"/"false", and each group back with its type and points.
 */
@Root(name = "reply", strict = false)
public class CheckMeldResponse extends Reply {
    @Attribute(required = false)
    private String tableId;
    @Attribute(required = false)
    private String score;
    @Attribute(required = false)
    private String valid;
    @ElementList(required = false, entry = "meld_box")
    private List<MeldBox> meldBoxes;

    public String getTableId() { return tableId; }
    public String getScore() { return score; }
    public String getValid() { return valid; }
    public List<MeldBox> getMeldBoxes() { return meldBoxes; }
}
