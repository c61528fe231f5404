/*
 * Serialised as a <request> element; table_id, user_id and rebuyinamt are already lower case, so
 * the codec writes them unchanged and they match the names the camelCase fields of other requests
 * turn into. Unset fields are omitted from the XML.
 */
package in.glg.rummy.api.requests;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/** command "rebuyin": take more chips to a PR_JOKER table. */
@Root(name = "request", strict = false)
public class RebuyRequest {
    @Attribute(required = false)
    private String command;
    @Attribute(required = false)
    private String uuid;
    @Attribute(required = false)
    private String table_id;
    @Attribute(required = false)
    private String user_id;
    @Attribute(required = false)
    private String rebuyinamt;

    public void setCommand(String command) { this.command = command; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public void setTable_id(String table_id) { this.table_id = table_id; }
    public void setUser_id(String user_id) { this.user_id = user_id; }
    public void setRebuyinamt(String rebuyinamt) { this.rebuyinamt = rebuyinamt; }
}
