/*
 * Serialised as a <request> element with attributes command, uuid, nick_name and password, the
 * nick name renamed by the codec's snake_case style; unset fields are omitted. The password goes
 * into the XML exactly as set.
 */
package in.glg.rummy.api.requests;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/** command "login": the first request on a connection. */
@Root(name = "request", strict = false)
public class LoginRequest {
    @Attribute(required = false)
    private String command;
    @Attribute(required = false)
    private String uuid;
    @Attribute(required = false)
    private String nickName;
    @Attribute(required = false)
    private String password;

    public void setCommand(String command) { this.command = command; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public void setPassword(String password) { this.password = password; }
}
