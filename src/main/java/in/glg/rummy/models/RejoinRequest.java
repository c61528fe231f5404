/*
 * A reply the client writes back to the server. It has only setters and no getters, so callers
 * fill it and pass it to the XML writer. Every attribute is optional, so a field left unset stays
 * null and does not make writing fail.
 */
package in.glg.rummy.models;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/** The answer to the server's rejoin or split request (uuid = its msg_uuid): "+OK" or "-ERR". */
@Root(name = "reply", strict = false)
public class RejoinRequest {
    @Attribute(required = false)
    private String uuid;
    @Attribute(required = false)
    private String type;
    @Attribute(required = false)
    private String tableId;
    @Attribute(required = false)
    private String userId;
    @Attribute(required = false)
    private String nickName;
    /**
     * Set by the caller; the class does not stamp the time itself.
     */
    @Attribute(required = false)
    private String timeStamp;

    public void setUuid(String uuid) { this.uuid = uuid; }
    public void setType(String type) { this.type = type; }
    public void setTableId(String tableId) { this.tableId = tableId; }
    public void setUserId(String userId) { this.userId = userId; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public void setTimeStamp(String timeStamp) { this.timeStamp = timeStamp; }
}
