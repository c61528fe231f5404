package in.kpr.indigorummy.utils;

import android.util.Log;
import android.util.Patterns;
import android.widget.EditText;

import java.text.SimpleDateFormat;

/**
 * Server address and the string, date and email helpers of the profile package.
 */
public class Utils {

    private static final String TAG = Utils.class.getName();

    /**
     * Base URL of the web API, ending in "/". Set by the System property rummy.web.url.
     */
    public static final String SERVER_ADDRESS = withSlash(System.getProperty("rummy.web.url", "http://127.0.0.1:8765/"));

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * True when value holds something: not null, not blank and not the text "null".
     */
    public static boolean compareStringForNull(String value) {
        return value != null && !value.trim().isEmpty() && !value.trim().equalsIgnoreCase("null");
    }

    /**
     * Upper-cases the first letter of each space-separated word and lower-cases the rest.
     */
    public static String toTitleCase(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        boolean start = true;
        for (char c : value.toCharArray()) {
            sb.append(start ? Character.toUpperCase(c) : Character.toLowerCase(c));
            start = Character.isWhitespace(c);
        }
        return sb.toString();
    }

    /**
     * Reformats a date from one SimpleDateFormat pattern to another (default locale). Returns ""
     * when value is empty or does not parse.
     */
    public static String convertDateFormats(String value, String fromPattern, String toPattern) {
        try {
            SimpleDateFormat from = new SimpleDateFormat(fromPattern);
            from.setLenient(false);
            return new SimpleDateFormat(toPattern).format(from.parse(value.trim()));
        } catch (Exception e) {
            Log.e(TAG, "EXP: convertDateFormats " + value + " -->> " + e.toString());
            return "";
        }
    }

    /** True when the trimmed text is empty. */
    public static boolean isEditTextEmpty(EditText editText) {
        return editText.getText().toString().trim().isEmpty();
    }

    /** True when value holds anything other than letters and spaces. */
    public static boolean checkSpecialCharactersAndNumbers(String value) {
        for (char c : value.toCharArray()) {
            if (!Character.isLetter(c) && c != ' ') {
                return true;
            }
        }
        return false;
    }

    public static boolean isValidEmail(CharSequence email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
