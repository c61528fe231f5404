/*
 * A write-only split request: the caller fills command, uuid, table, user and nick name through
 * setters before it is written.
 */
package in.glg.rummy.models;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/** command "split": the user asks the table to split the prize. */
@Root(name = "request", strict = false)
public class SplitRequest {
    @Attribute(required = false)
    private String command;
    @Attribute(required = false)
    private String uuid;
    @Attribute(required = false)
    private String tableId;
    @Attribute(required = false)
    private String userId;
    /**
     * Has an underscore, unlike the camelCase fields of the other requests, so its setter is
     * setNick_name.
     */
    @Attribute(required = false)
    private String nick_name;

    public void setCommand(String command) { this.command = command; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public void setTableId(String tableId) { this.tableId = tableId; }
    public void setUserId(String userId) { this.userId = userId; }
    public void setNick_name(String nick_name) { this.nick_name = nick_name; }
}
