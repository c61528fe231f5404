package in.glg.rummy.api.response;

import org.simpleframework.xml.Attribute;

/** What every reply of the game server carries: the uuid of the request it answers and its code (see ErrorCodes). */
public abstract class Reply {
    @Attribute(required = false)
    private String uuid;
    @Attribute(required = false)
    private String code;

    public String getCode() { return code; }
}
