/*
 * Serialises one leave-style event as an <event> element; eventName selects which of the three it
 * is, and fields left null are left out. The codec writes tableId as table_id, while tournament_id
 * is already snake_case and is written unchanged, so both naming forms end up as the same style of
 * attribute name.
 */
package in.glg.rummy.api.requests;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/** Client events extratime, quit_table and leave_tournament. */
@Root(name = "event", strict = false)
public class LeaveTableRequest {
    @Attribute(required = false)
    private String eventName;
    @Attribute(required = false)
    private String uuid;
    @Attribute(required = false)
    private String tableId;
    @Attribute(required = false)
    private String tournament_id;
    @Attribute(required = false)
    private String userId;
    @Attribute(required = false)
    private String nickName;
    @Attribute(required = false)
    private String timeStamp;

    public void setEventName(String eventName) { this.eventName = eventName; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public void setTableId(String tableId) { this.tableId = tableId; }
    public void setTournament_id(String tournament_id) { this.tournament_id = tournament_id; }
    public void setUserId(String userId) { this.userId = userId; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public void setTimeStamp(String timeStamp) { this.timeStamp = timeStamp; }
}
