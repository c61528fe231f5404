package in.glg.rummy.api.response;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/** Reply to SHOW, meld (meldtimer: seconds until the result), split and the client's replies. */
@Root(name = "reply", strict = false)
public class ShowEventResponse extends Reply {
    @Attribute(required = false)
    private String tableId;
    @Attribute(required = false)
    private String meldtimer;

    public String getTableId() { return tableId; }
    public String getMeldtimer() { return meldtimer; }
}
