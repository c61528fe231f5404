package in.glg.rummy.api.response;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/** Reply to rebuyin: the user's chips on the table after the rebuy. */
@Root(name = "reply", strict = false)
public class RebuyResponse extends Reply {
    @Attribute(required = false)
    private String tableId;
    @Attribute(required = false)
    private String table_ammount;

    public String getTableId() { return tableId; }
    public String getTable_ammount() { return table_ammount; }
}
