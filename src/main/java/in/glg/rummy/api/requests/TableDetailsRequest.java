/*
 * One request shape for three commands that each need only a table and a user; command picks
 * which, and the codec writes tableId and userId as table_id and user_id. Null fields are omitted.
 */
package in.glg.rummy.api.requests;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/** Commands get_table_details, get_table_extra and autoplaystatus. */
@Root(name = "request", strict = false)
public class TableDetailsRequest {
    @Attribute(required = false)
    private String command;
    @Attribute(required = false)
    private String uuid;
    @Attribute(required = false)
    private String tableId;
    @Attribute(required = false)
    private String userId;

    public void setCommand(String command) { this.command = command; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public void setTableId(String tableId) { this.tableId = tableId; }
    public void setUserId(String userId) { this.userId = userId; }
}
