package in.glg.rummy.api;

/**
 * Receives the reply to one request sent with GameEngine.sendRequestToEngine. The reply is parsed
 * into the class given here and delivered on the main thread; null means no usable reply (a parse
 * error, a timeout or a lost connection).
 */
public abstract class OnResponseListener {
    // Private on purpose: subclasses are anonymous classes inside fragments, and a visible member
    // here would shadow the fragment's own members of the same name.
    private final Class<?> mResponseClass;

    public OnResponseListener(Class<?> responseClass) {
        mResponseClass = responseClass;
    }

    public Class<?> getResponseClass() {
        return mResponseClass;
    }

    public abstract void onResponse(Object response);
}
