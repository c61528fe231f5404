/*
 * Named int constants for comparing a parsed reply code; the private constructor keeps the class
 * from being created.
 */
package in.glg.rummy.utils;

/** The code attribute of a reply, as an int. */
public final class ErrorCodes {
    public static final int SUCCESS = 200;
    public static final int BAD_REQUEST = 400;
    /**
     * The values reuse HTTP status numbers, for example 429 for a repeated extra-time request.
     */
    public static final int LOW_BALANCE = 402;
    public static final int NOT_FOUND = 404;
    public static final int NOT_ACCEPTABLE = 406;
    public static final int PLAYER_ALREADY_INPLAY = 409;
    public static final int TABLE_FULL = 423;
    public static final int ALREADY_REQUESTED_EXTRATIME = 429;

    private ErrorCodes() {
    }
}
