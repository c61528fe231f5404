/*
 * Loads the signed-in player's profile when the view is created, fills a read-only form from the
 * returned "data" object, and keeps the whole response in mData so a cancelled edit can put the
 * shown values back. Tapping an edit icon unlocks one section and reveals its save and cancel row.
 * Either save posts the entire form to the edit-profile endpoint, and a successful save refetches
 * the profile and locks both sections again. Email change, confirmation resend and mobile
 * verification run as small dialogs whose Volley callbacks either dismiss the dialog or put the
 * server's message back on it. The state spinner drives city suggestions filtered from a
 * cities.json asset.
 */
package in.kpr.indigorummy.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import in.kpr.indigorummy.CommonMethods.CommonMethods;
import in.kpr.indigorummy.NetworkProvider.VolleySingleton;
import in.kpr.indigorummy.R;
import in.kpr.indigorummy.utils.PrefManager;
import in.kpr.indigorummy.utils.Utils;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the signed-in player's profile and lets the personal and address sections be edited in
 * place. Email and mobile changes go through separate dialogs. Every request uses the Volley queue
 * and the "Authorization: Token" header built from TOKEN.
 */
public class ProfileOverviewFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Log tag only; popFragment and reloadFragment build the same class-name string separately.
     */
    private static final String TAG = ProfileOverviewFragment.class.getName();

    /**
     * Labels and links whose visibility and colour populateData sets from the server's
     * email_status and mobile_no_status fields.
     */
    private TextView email_tv, mobileNumber_tv, mobileNumber_verified_tv, email_verified_tv,
            mobileNumber_edit_tv, resend_email_tv, email_edit_tv, generate_otp_tv;

    /**
     * Form fields that stay locked until toggleEditPersonalInfo or toggleEditAddressInfo unlocks
     * their section; username_tv is filled from the server but neither toggle unlocks it.
     */
    private EditText dob_tv, firstName_tv, lastName_tv, username_tv, addressLine1_tv, addressLine2_tv, pincode_tv;

    /**
     * Save and cancel buttons for the two sections; onClick tells them apart by identity.
     */
    private Button update_personal_info, update_address_info, cancel_edit_personal_info, cancel_edit_address_info;

    /**
     * Both spinners are disabled in onCreateView and enabled only while their section is being
     * edited.
     */
    private Spinner gender_spinner, state_spinner;

    /**
     * State names with the "-Select-" placeholder at index 0; spinner positions and
     * getIndexOfState both index into this array.
     */
    private String[] statesList;

    /**
     * Newest loading dialog; showLoading replaces this reference on each call and hideLoading
     * dismisses only the one it points to.
     */
    private Dialog loadingDialog;

    /**
     * Built once in setDateTimeField and shown from onClick when the date-of-birth field is
     * tapped.
     */
    private DatePickerDialog dobDatePickerDialog;

    /**
     * Static, so it is shared by every instance of this fragment; onCreateView reloads it from
     * preferences and each getHeaders reads it when Volley sends the request.
     */
    private static String TOKEN = "";

    private ImageView edit_personal_info, edit_address_info;

    private View divider_phone, divider_email;

    private ScrollView scrollView;

    private LinearLayout llUpdatePersonalInfo, llUpdateAddressInfo;

    /**
     * Whole last profile response, null until the first successful load; populateData sets it and
     * both toggles read its "data" object to undo edits.
     */
    private JSONObject mData;

    /**
     * Free-text city field whose suggestion list populateCorrespondingCity replaces whenever a
     * state is selected.
     */
    private AutoCompleteTextView city_tv;

    /**
     * Parsed cities.json entries, each read for its "state" and "name" keys; stays null if the
     * asset cannot be read or parsed.
     */
    private JSONArray cities;

    /**
     * Order matters: populateData and toggleEditPersonalInfo select index 0 for "male" and index 1
     * for any other gender value.
     */
    String genderList[] = {"Male", "Female"};

    /**
     * Reassigned from VolleySingleton before each request is queued.
     */
    protected RequestQueue queue;

    /**
     * Order matters here: views are bound before listeners are attached, the cities asset is
     * parsed before the state spinner can fire its listener, and TOKEN is read before getData
     * queues the first request.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_profile_overview, container, false);
        // Takes focus on the root view so the back key reaches this fragment's key listener.
        handleBackButton(view);
        setIdsToViews(view);
        setUpListeners();
        initializeCitiesJSON();
        setDateTimeField();

        // The on-screen back button and the hardware back key both pop this fragment by its class
        // name.
        LinearLayout back_button = (LinearLayout) view.findViewById(R.id.back_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popFragment(ProfileOverviewFragment.class.getName());
            }
        });

        ArrayAdapter<String> genderListAdapter = new ArrayAdapter<>(getContext(), R.layout.custom_spinner_item, genderList);
        genderListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gender_spinner.setAdapter(genderListAdapter);
        // Disabled right after the adapter is set so the page opens read-only;
        // toggleEditPersonalInfo re-enables it.
        gender_spinner.setEnabled(false);

        // statesList must be built before the adapter below wraps it.
        initStatesList();

        ArrayAdapter<String> stateListAdapter = new ArrayAdapter<>(getContext(), R.layout.custom_spinner_item, statesList);
        stateListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        state_spinner.setAdapter(stateListAdapter);
        state_spinner.setEnabled(false);

        // Read here rather than once so a rebuilt view, including one recreated by reloadFragment,
        // picks up the currently stored token.
        TOKEN = PrefManager.getString(getContext(), "accessTokenREST", "");

        // Shows the loading dialog and fills the form when the profile arrives.
        getData();

        return view;
    }

    /**
     * Reads the whole asset into a buffer sized by available(), decodes it as UTF-8 and parses it
     * as a JSON array. Any failure is only logged and leaves cities null;
     * populateCorrespondingCity then catches the resulting exception and offers no suggestions.
     */
    private void initializeCitiesJSON() {
        try {
            InputStream is = getActivity().getAssets().open("cities.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            String json = new String(buffer, "UTF-8");

            cities = new JSONArray(json);
        } catch (Exception e) {
            Log.e(TAG, "EXP: initializeCitiesJSON-->> " + e.toString());
        }
    }

    /**
     * Fetches the profile with a GET to profile-overview and passes the body to populateData. The
     * loading dialog is shown before queueing and dismissed in both callbacks. On failure, only
     * errors Volley reports as ServerError with a response get a toast, using the "message" field
     * of the JSON body; timeouts and connection errors are only logged.
     */
    private void getData() {
        showLoading();
        try {
            queue = VolleySingleton.getInstance(getContext()).getRequestQueue();
            String url = Utils.SERVER_ADDRESS + "api/v1/profile-overview/";
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "Response: " + response);
                    try {
                        // Dismissed before parsing so that a body populateData cannot handle still
                        // closes the dialog.
                        hideLoading();
                        populateData(response);
                    } catch (Exception e) {
                        Log.e(TAG, "EXP: Parsing success response of Login -->> " + e.toString());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, "Error Resp: " + error.toString());
                    hideLoading();
                    NetworkResponse errorResp = error.networkResponse;
                    // networkResponse is null for errors without an HTTP reply, so both checks are
                    // needed before reading data and headers.
                    if (error instanceof ServerError && errorResp != null) {
                        try {
                            // Decodes the body with the charset named in the response's
                            // Content-Type header, falling back to UTF-8.
                            String res = new String(errorResp.data,
                                    HttpHeaderParser.parseCharset(errorResp.headers, "utf-8"));
                            Log.d(TAG, "Error: " + res);
                            if (res != null) {
                                try {
                                    JSONObject errorObj = new JSONObject(res);
                                    Toast.makeText(getContext(), errorObj.getString("message"), Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    Log.e(TAG, "EXP: parsing error for login -->> " + e.toString());
                                }
                            }
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Token " + TOKEN);
                    return headers;
                }
            };
            // Timeout t with two retries and backoff 2.0: Volley adds t times 2.0 to the timeout
            // on each retry, so the attempts wait t, 3t and 9t, three attempts at most.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 2, 2.0F));
            queue.add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the response, keeps it in mData and copies each field of its "data" object into the
     * form. JSONObject.getString throws when a key is absent, so one missing key stops the fill at
     * that point and the exception is only logged. Optional fields are written only when
     * Utils.compareStringForNull accepts the value, so a rejected value leaves the view as it was.
     */
    private void populateData(String response) {
        try {
            // Stored before any field is read so the toggles can still restore values even if
            // filling stops partway.
            mData = new JSONObject(response);
            JSONObject data = mData.getJSONObject("data");
            email_tv.setText(data.getString("emailid"));
            username_tv.setText(data.getString("username"));
            if (Utils.compareStringForNull(data.getString("mobile_no"))) {
                mobileNumber_tv.setText(data.getString("mobile_no"));
            }
            if (Utils.compareStringForNull(data.getString("firstname"))) {
                firstName_tv.setText(Utils.toTitleCase(data.getString("firstname")));
            }
            if (Utils.compareStringForNull(data.getString("lastname"))) {
                lastName_tv.setText(Utils.toTitleCase(data.getString("lastname")));
            }
            if (Utils.compareStringForNull(data.getString("dob"))) {
                // The server sends yyyy-MM-dd and the form shows dd MMM yyyy, e.g. 1990-05-17
                // becomes 17 May 1990; updateInfo converts back before sending.
                dob_tv.setText(Utils.convertDateFormats(data.getString("dob"), "yyyy-MM-dd", "dd MMM yyyy"));
            }
            if (Utils.compareStringForNull(data.getString("gender"))) {
                // Only "male" in any case selects Male; any other accepted value selects Female.
                if (data.getString("gender").equalsIgnoreCase("male")) {
                    gender_spinner.setSelection(0);
                } else {
                    gender_spinner.setSelection(1);
                }
            }
            if (Utils.compareStringForNull(data.getString("region"))) {
                addressLine1_tv.setText(data.getString("region"));
            }
            if (Utils.compareStringForNull(data.getString("address"))) {
                addressLine2_tv.setText(data.getString("address"));
            }
            if (Utils.compareStringForNull(data.getString("city"))) {
                city_tv.setText(data.getString("city"));
            }
            if (Utils.compareStringForNull(data.getString("state"))) {
                // Case-insensitive lookup; a state not in statesList gives 0, which selects
                // "-Select-". Selecting a new position here also makes the spinner's listener
                // refill the city suggestions for that state.
                int statePos = getIndexOfState(data.getString("state"));
                if (statePos < statesList.length) {
                    state_spinner.setSelection(statePos);
                }
            }
            if (Utils.compareStringForNull(data.getString("zipcode"))) {
                pincode_tv.setText(data.getString("zipcode"));
            }

            // Verified email: the status text turns green and the divider and edit link are
            // hidden. Otherwise the label is set to red "Not Verified" but hidden, and the resend
            // link is shown in its place.
            if (Utils.compareStringForNull(data.getString("email_status")) && data.getString("email_status").equalsIgnoreCase("verified")) {
                email_verified_tv.setText(data.getString("email_status"));
                email_verified_tv.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
                hideView(divider_email);
                hideView(email_edit_tv);
            } else {
                email_verified_tv.setText("Not Verified");
                hideView(email_verified_tv);
                showView(resend_email_tv);
                email_verified_tv.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
            }
            // Verified mobile gets the same treatment as email. When unverified, the status label
            // is hidden and the generate-OTP link appears only when a mobile number is present,
            // since openVerifyMobileDialog prefills that number.
            if (Utils.compareStringForNull(data.getString("mobile_no_status")) && data.getString("mobile_no_status").equalsIgnoreCase("verified")) {
                mobileNumber_verified_tv.setText(data.getString("mobile_no_status"));
                mobileNumber_verified_tv.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
                hideView(divider_phone);
                hideView(mobileNumber_edit_tv);
            } else {
                if (!Utils.compareStringForNull(data.getString("mobile_no"))) {
                    hideView(mobileNumber_verified_tv);
                    hideView(generate_otp_tv);
                } else {
                    hideView(mobileNumber_verified_tv);
                    showView(generate_otp_tv);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "EXP: populateData -->> " + e.toString());
        }
    }

    /**
     * Builds city suggestions for one state: "-Select-" first, then the "name" of each cities
     * entry whose "state" matches case-insensitively, in file order. On any exception, such as
     * cities being null, the adapter is left unchanged and the returned list holds only what was
     * added before the failure.
     */
    private ArrayList<String> populateCorrespondingCity(String state) {
        ArrayList<String> cityList = new ArrayList<>();
        try {
            cityList.add("-Select-");
            JSONObject city;
            for (int i = 0; i < cities.length(); i++) {
                city = cities.getJSONObject(i);
                String stateName = city.getString("state");
                if (stateName.equalsIgnoreCase(state)) {
                    String cityName = city.getString("name");
                    cityList.add(cityName);
                }
            }
            ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.select_dialog_item, cityList);
            // A threshold of 1 opens the dropdown as soon as one character is typed.
            city_tv.setThreshold(1);
            city_tv.setAdapter(cityAdapter);
        } catch (Exception e) {
            Log.e(TAG, "EXP: populateCorrespondingCity-->> " + e.toString());
        }
        return cityList;
    }

    /**
     * Binds every view this class uses; it must run before setUpListeners and before anything else
     * touches these fields.
     */
    private void setIdsToViews(View view) {
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        email_tv = (TextView) view.findViewById(R.id.email_tv);
        mobileNumber_tv = (TextView) view.findViewById(R.id.mobileNumber_tv);
        username_tv = (EditText) view.findViewById(R.id.username_tv);
        firstName_tv = (EditText) view.findViewById(R.id.firstName_tv);
        lastName_tv = (EditText) view.findViewById(R.id.lastName_tv);
        dob_tv = (EditText) view.findViewById(R.id.dob_tv);
        gender_spinner = (Spinner) view.findViewById(R.id.gender_spinner);
        addressLine1_tv = (EditText) view.findViewById(R.id.addressLine1_tv);
        addressLine2_tv = (EditText) view.findViewById(R.id.addressLine2_tv);
        city_tv = (AutoCompleteTextView) view.findViewById(R.id.city_tv);
        state_spinner = (Spinner) view.findViewById(R.id.state_spinner);
        pincode_tv = (EditText) view.findViewById(R.id.pincode_tv);
        mobileNumber_verified_tv = (TextView) view.findViewById(R.id.mobileNumber_verified_tv);
        email_verified_tv = (TextView) view.findViewById(R.id.email_verified_tv);
        mobileNumber_edit_tv = (TextView) view.findViewById(R.id.mobileNumber_edit_tv);
        resend_email_tv = (TextView) view.findViewById(R.id.resend_email_tv);
        generate_otp_tv = (TextView) view.findViewById(R.id.generate_otp_tv);
        email_edit_tv = (TextView) view.findViewById(R.id.email_edit_tv);
        divider_phone = view.findViewById(R.id.divider_phone);
        divider_email = view.findViewById(R.id.divider_email);
        edit_personal_info = (ImageView) view.findViewById(R.id.edit_personal_info);
        edit_address_info = (ImageView) view.findViewById(R.id.edit_address_info);
        llUpdatePersonalInfo = (LinearLayout) view.findViewById(R.id.llUpdatePersonalInfo);
        llUpdateAddressInfo = (LinearLayout) view.findViewById(R.id.llUpdateAddressInfo);
        cancel_edit_personal_info = (Button) view.findViewById(R.id.cancel_edit_personal_info);
        update_personal_info = (Button) view.findViewById(R.id.update_personal_info);
        update_address_info = (Button) view.findViewById(R.id.update_address_info);
        cancel_edit_address_info = (Button) view.findViewById(R.id.cancel_edit_address_info);
    }

    /**
     * The fragment handles all these click sources in onClick by identity checks, so a new
     * clickable view needs both a listener here and a branch there.
     */
    private void setUpListeners() {
        resend_email_tv.setOnClickListener(this);
        email_edit_tv.setOnClickListener(this);
        mobileNumber_edit_tv.setOnClickListener(this);
        edit_personal_info.setOnClickListener(this);
        cancel_edit_personal_info.setOnClickListener(this);
        cancel_edit_address_info.setOnClickListener(this);
        dob_tv.setOnClickListener(this);
        update_personal_info.setOnClickListener(this);
        edit_address_info.setOnClickListener(this);
        update_address_info.setOnClickListener(this);
        generate_otp_tv.setOnClickListener(this);

        // The spinner also fires this listener for selections made in code, so loading or
        // restoring a state refreshes the city suggestions too.
        state_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Skips the placeholder, so choosing "-Select-" keeps the previous suggestions.
                if (!state_spinner.getSelectedItem().toString().equalsIgnoreCase("-Select-")) {
                    populateCorrespondingCity(state_spinner.getSelectedItem().toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Makes the root view focusable in touch mode and focused so its key listener receives the
     * back key.
     */
    private void handleBackButton(View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    popFragment(ProfileOverviewFragment.class.getName());
                    // Returning true consumes the key so the activity does not also act on it;
                    // every other key returns false and passes through.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Prepares the date-of-birth picker, starting on today's date. The picked date is written as
     * dd MMM yyyy, the pattern populateData writes and updateInfo parses, e.g. picking 5 March
     * 2001 shows 05 Mar 2001.
     */
    private void setDateTimeField() {
        Calendar newCalendar = Calendar.getInstance();
        dobDatePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // monthOfYear is zero-based, as Calendar.set expects, so it is passed through
                // unchanged.
                newDate.set(year, monthOfYear, dayOfMonth);
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
                dob_tv.setText(dateFormat.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Dispatches by comparing the clicked view with the bound fields. Both save buttons end in
     * updateInfo, which sends the whole form; the personal save runs checkPIValidations first,
     * while the address save checks only pincode and state.
     */
    @Override
    public void onClick(View view) {
        if (view == email_edit_tv) {
            showUpdateEmailDialog();
        } else if (view == mobileNumber_edit_tv) {
            showUpdateMobileDialog();
        } else if (view == edit_personal_info) {
            toggleEditPersonalInfo(true);
        } else if (view == edit_address_info) {
            toggleEditAddressInfo(true);
        } else if (view == cancel_edit_personal_info) {
            toggleEditPersonalInfo(false);
        } else if (view == cancel_edit_address_info) {
            toggleEditAddressInfo(false);
        } else if (view == dob_tv) {
            // The field opens the picker on tap; it is enabled only in personal edit mode, so this
            // branch is reached only then.
            dobDatePickerDialog.show();
        } else if (view == update_personal_info) {
            if (checkPIValidations()) {
                updateInfo();
            }
        } else if (view == update_address_info) {

            // Pincode may be left empty; if filled it must be exactly 6 characters, e.g. "56001"
            // fails with 5. Only the length is checked here.
            if (!Utils.isEditTextEmpty(pincode_tv) && pincode_tv.getText().toString().length() != 6) {
                pincode_tv.setError("Pincode must be of 6 digits");
            } else if (state_spinner.getSelectedItem().toString().equalsIgnoreCase("-Select-")) {
                CommonMethods.showSnackbar(state_spinner, "Please provide State");
            } else {
                updateInfo();
            }

        } else if (view == resend_email_tv) {
            // Shown only when populateData finds the email unverified.
            resendEmailConfirmation();
        } else if (view == generate_otp_tv) {
            // Shown only for an unverified mobile that has a number.
            openVerifyMobileDialog();
        }
    }

    /**
     * Checks first name, last name and date of birth without stopping at the first failure, so
     * each field shows its own error at once; a field that passes has its error cleared with
     * setError(null). Returns true only when no field failed.
     */
    private boolean checkPIValidations() {
        int errorCount = 0;

        if (Utils.isEditTextEmpty(firstName_tv)) {
            errorCount++;
            firstName_tv.setError("Please enter First Name");
        } else if (Utils.checkSpecialCharactersAndNumbers(firstName_tv.getText().toString())) {
            errorCount++;
            firstName_tv.setError("Cannot contain special characters or numbers");
        } else {
            firstName_tv.setError(null);
        }
        if (Utils.isEditTextEmpty(lastName_tv)) {
            errorCount++;
            lastName_tv.setError("Please enter Last Name");
        } else if (Utils.checkSpecialCharactersAndNumbers(lastName_tv.getText().toString())) {
            errorCount++;
            lastName_tv.setError("Cannot contain special characters or numbers");
        } else {
            lastName_tv.setError(null);
        }
        if (Utils.isEditTextEmpty(dob_tv)) {
            errorCount++;
            dob_tv.setError("* Please provide D.O.B");
        } else {
            dob_tv.setError(null);
        }
        if (errorCount == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reuses the update-mobile layout but prefills the current number and relabels the button,
     * then follows the same generateOTP path as showUpdateMobileDialog.
     */
    private void openVerifyMobileDialog() {
        final Dialog mVerifyMobileDialog = new Dialog(getContext());
        mVerifyMobileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mVerifyMobileDialog.setContentView(R.layout.dialog_update_mobile);

        final EditText mobile_tv = (EditText) mVerifyMobileDialog.findViewById(R.id.mobile_tv);
        Button update_btn = (Button) mVerifyMobileDialog.findViewById(R.id.update_btn);
        final TextView error_tv = (TextView) mVerifyMobileDialog.findViewById(R.id.error_tv);
        final ProgressBar progressBar = (ProgressBar) mVerifyMobileDialog.findViewById(R.id.progress);

        mobile_tv.setText(mobileNumber_tv.getText().toString());

        update_btn.setText("Generate OTP");
        update_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int errorCount = 0;
                // Emptiness is tested on trimmed text but the length on the raw text, so the entry
                // must be exactly 10 characters, e.g. 9 digits shows "Should be 10 digits".
                if (mobile_tv.getText().toString().trim().equalsIgnoreCase("")) {
                    errorCount++;
                    error_tv.setText("* Required");
                    showView(error_tv);
                } else if (mobile_tv.getText().toString().length() != 10) {
                    errorCount++;
                    error_tv.setText("* Should be 10 digits");
                    showView(error_tv);
                }

                if (errorCount == 0) {
                    // The error line is made invisible rather than gone, keeping the dialog's
                    // layout steady.
                    invisibleView(error_tv);
                    // The button is hidden and the progress bar shown while the request runs;
                    // showServerErrorOnDialog swaps them back on failure so the user can retry.
                    hideView(view);
                    showView(progressBar);
                    generateOTP(mobile_tv.getText().toString(), mVerifyMobileDialog);
                }
            }
        });

        mVerifyMobileDialog.show();
    }

    /**
     * POSTs to resend-email-verification with no body parameters. Any successful response shows
     * the confirmation snackbar without reading the body; failures follow the same toast handling
     * as getData.
     */
    private void resendEmailConfirmation() {
        try {
            showLoading();
            queue = VolleySingleton.getInstance(getContext()).getRequestQueue();
            String url = Utils.SERVER_ADDRESS + "api/v1/resend-email-verification/";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "Response: " + response);
                    hideLoading();
                    CommonMethods.showSnackbar(resend_email_tv, "Confirmation Email sent !");
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, "Error Resp: " + error.toString());
                    hideLoading();
                    NetworkResponse errorResp = error.networkResponse;
                    if (error instanceof ServerError && errorResp != null) {
                        try {
                            String res = new String(errorResp.data,
                                    HttpHeaderParser.parseCharset(errorResp.headers, "utf-8"));
                            Log.d(TAG, "Error: " + res);
                            if (res != null) {
                                try {
                                    JSONObject errorObj = new JSONObject(res);
                                    Toast.makeText(getContext(), errorObj.getString("message"), Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    Log.e(TAG, "EXP: parsing error for login -->> " + e.toString());
                                }
                            }
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Token " + TOKEN);
                    return headers;
                }
            };
            // One attempt with a 10000 ms timeout and no retries; the backoff multiplier has no
            // effect without retries.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 2.0F));
            queue.add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turning editing on unlocks the name fields, date of birth and gender and shows the save and
     * cancel row. Turning it off locks them, moves focus to the scroll view so no field keeps it,
     * and rewrites the fields from mData; a field whose stored value Utils.compareStringForNull
     * rejects keeps whatever was typed.
     */
    private void toggleEditPersonalInfo(boolean editable) {
        if (editable) {
            firstName_tv.setFocusableInTouchMode(true);
            lastName_tv.setFocusableInTouchMode(true);
            dob_tv.setEnabled(true);
            gender_spinner.setEnabled(true);
            firstName_tv.requestFocus();
            showView(llUpdatePersonalInfo);
        } else {
            firstName_tv.setFocusableInTouchMode(false);
            lastName_tv.setFocusableInTouchMode(false);
            dob_tv.setEnabled(false);
            gender_spinner.setEnabled(false);
            scrollView.requestFocus();
            try {
                // mData is null until the first load succeeds; in that case the fields are only
                // locked and keep their text.
                if (mData != null) {
                    JSONObject data = mData.getJSONObject("data");
                    if (Utils.compareStringForNull(data.getString("firstname"))) {
                        firstName_tv.setText(Utils.toTitleCase(data.getString("firstname")));
                    }
                    if (Utils.compareStringForNull(data.getString("lastname"))) {
                        lastName_tv.setText(Utils.toTitleCase(data.getString("lastname")));
                    }
                    if (Utils.compareStringForNull(data.getString("dob"))) {
                        dob_tv.setText(Utils.convertDateFormats(data.getString("dob"), "yyyy-MM-dd", "dd MMM yyyy"));
                    }
                    if (Utils.compareStringForNull(data.getString("gender"))) {
                        if (data.getString("gender").equalsIgnoreCase("male")) {
                            gender_spinner.setSelection(0);
                        } else {
                            gender_spinner.setSelection(1);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "EXP: Puttinf back initial personal info data -->> " + e.toString());
            }
            hideView(llUpdatePersonalInfo);
        }
    }

    /**
     * Address counterpart of toggleEditPersonalInfo: unlocks the two address lines, city, state
     * and pincode, or locks them and restores them from mData. Restoring the state selects its
     * spinner position, which can refresh the city suggestions.
     */
    private void toggleEditAddressInfo(boolean editable) {
        if (editable) {
            addressLine1_tv.setFocusableInTouchMode(true);
            addressLine2_tv.setFocusableInTouchMode(true);
            city_tv.setFocusableInTouchMode(true);
            state_spinner.setEnabled(true);
            pincode_tv.setFocusableInTouchMode(true);
            addressLine1_tv.requestFocus();
            showView(llUpdateAddressInfo);
        } else {
            addressLine1_tv.setFocusableInTouchMode(false);
            addressLine2_tv.setFocusableInTouchMode(false);
            city_tv.setFocusableInTouchMode(false);
            state_spinner.setEnabled(false);
            pincode_tv.setFocusableInTouchMode(false);
            scrollView.requestFocus();
            try {
                if (mData != null) {
                    JSONObject data = mData.getJSONObject("data");
                    if (Utils.compareStringForNull(data.getString("region"))) {
                        addressLine1_tv.setText(data.getString("region"));
                    }
                    if (Utils.compareStringForNull(data.getString("address"))) {
                        addressLine2_tv.setText(data.getString("address"));
                    }
                    if (Utils.compareStringForNull(data.getString("city"))) {
                        city_tv.setText(data.getString("city"));
                    }
                    if (Utils.compareStringForNull(data.getString("state"))) {
                        int statePos = getIndexOfState(data.getString("state"));
                        // A state not found in statesList gives 0, so cancelling then shows the
                        // placeholder.
                        if (statePos < statesList.length) {
                            state_spinner.setSelection(statePos);
                        }
                    }
                    if (Utils.compareStringForNull(data.getString("zipcode"))) {
                        pincode_tv.setText(data.getString("zipcode"));
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "EXP: Puttinf back initial personal info data -->> " + e.toString());
            }
            hideView(llUpdateAddressInfo);
        }
    }

    /**
     * Opens an empty email dialog; within this method email_tv is the dialog's field and hides the
     * fragment field of the same name.
     */
    private void showUpdateEmailDialog() {
        final Dialog mUpdateEmailDialog = new Dialog(getContext());
        mUpdateEmailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mUpdateEmailDialog.setContentView(R.layout.dialog_update_email);

        final EditText email_tv = (EditText) mUpdateEmailDialog.findViewById(R.id.email_tv);
        Button update_btn = (Button) mUpdateEmailDialog.findViewById(R.id.update_btn);
        final TextView error_tv = (TextView) mUpdateEmailDialog.findViewById(R.id.error_tv);
        final ProgressBar progressBar = (ProgressBar) mUpdateEmailDialog.findViewById(R.id.progress);

        update_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int errorCount = 0;
                if (email_tv.getText().toString().trim().equalsIgnoreCase("")) {
                    errorCount++;
                    error_tv.setText("* Required");
                    showView(error_tv);
                } else if (!Utils.isValidEmail(email_tv.getText().toString())) {
                    errorCount++;
                    error_tv.setText("* Invalid Email");
                    showView(error_tv);
                }

                if (errorCount == 0) {
                    invisibleView(error_tv);
                    hideView(view);
                    showView(progressBar);
                    doUpdateEmail(email_tv.getText().toString(), mUpdateEmailDialog);
                }
            }
        });

        mUpdateEmailDialog.show();
    }

    /**
     * POSTs the new address as the form field "email" to change-email. Any successful response
     * dismisses the dialog, but only a "Success" status shows the server message and updates the
     * profile label; inside this method email_tv is the fragment's field, not the dialog's.
     */
    private void doUpdateEmail(final String emailID, final Dialog mUpdateEmailDialog) {
        try {
            queue = VolleySingleton.getInstance(getContext()).getRequestQueue();
            String url = Utils.SERVER_ADDRESS + "api/v1/change-email/";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "Response: " + response);
                    try {
                        JSONObject res = new JSONObject(response);
                        if(res.getString("status").equalsIgnoreCase("Success")){
                            Toast.makeText(getContext(), res.getString("message"), Toast.LENGTH_SHORT).show();
                            email_tv.setText(emailID);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "EXP: Parsing success response of Login -->> " + e.toString());
                    }
                    // Placed outside the try so a body that fails to parse still closes the
                    // dialog.
                    if(mUpdateEmailDialog != null) {
                        mUpdateEmailDialog.dismiss();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, "Error Resp: " + error.toString());
                    NetworkResponse errorResp = error.networkResponse;
                    // A ServerError with a body shows the server's message on the dialog; every
                    // other failure falls to the network message below.
                    if (error instanceof ServerError && errorResp != null) {
                        try {
                            String res = new String(errorResp.data,
                                    HttpHeaderParser.parseCharset(errorResp.headers, "utf-8"));
                            Log.d(TAG, "Error: " + res);
                            if (res != null) {
                                try {
                                    JSONObject errorObj = new JSONObject(res);
                                    if(mUpdateEmailDialog != null) {
                                        showServerErrorOnDialog(errorObj.getString("message"), mUpdateEmailDialog);
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "EXP: parsing error for login -->> " + e.toString());
                                }
                            }
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                    } else if (mUpdateEmailDialog != null) {
                        // A timeout or lost connection is shown the same way, so the user can retry.
                        showServerErrorOnDialog(mUpdateEmailDialog.getContext().getString(R.string.error_network), mUpdateEmailDialog);
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Token " + TOKEN);
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("email", emailID);
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }
            };
            // Same retry policy as getData: attempts wait t, 3t and 9t.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 2, 2.0F));
            queue.add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serves every dialog here because each layout is read with the ids error_tv, update_btn and
     * progress. Shows "* " followed by the message, brings the button back and hides the progress
     * bar so the user can try again; a missing view is caught and logged.
     */
    private void showServerErrorOnDialog(String message, Dialog dialog) {
        try {
            TextView error_tv = (TextView) dialog.findViewById(R.id.error_tv);
            error_tv.setVisibility(View.VISIBLE);
            error_tv.setText("* " + message);
            Button update_btn = (Button) dialog.findViewById(R.id.update_btn);
            update_btn.setVisibility(View.VISIBLE);
            ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progress);
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            Log.e(TAG, "EXP: showServerErrorOnDialog-->> " + e.toString());
        }
    }

    /**
     * Same flow as openVerifyMobileDialog, but the field starts empty and the layout's own button
     * text is kept.
     */
    private void showUpdateMobileDialog() {
        final Dialog mUpdateMobileDialog = new Dialog(getContext());
        mUpdateMobileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mUpdateMobileDialog.setContentView(R.layout.dialog_update_mobile);

        final EditText mobile_tv = (EditText) mUpdateMobileDialog.findViewById(R.id.mobile_tv);
        Button update_btn = (Button) mUpdateMobileDialog.findViewById(R.id.update_btn);
        final TextView error_tv = (TextView) mUpdateMobileDialog.findViewById(R.id.error_tv);
        final ProgressBar progressBar = (ProgressBar) mUpdateMobileDialog.findViewById(R.id.progress);

        update_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int errorCount = 0;
                if (mobile_tv.getText().toString().trim().equalsIgnoreCase("")) {
                    errorCount++;
                    error_tv.setText("* Required");
                    showView(error_tv);
                } else if (mobile_tv.getText().toString().length() != 10) {
                    errorCount++;
                    error_tv.setText("* Should be 10 digits");
                    showView(error_tv);
                }

                if (errorCount == 0) {
                    invisibleView(error_tv);
                    hideView(view);
                    showView(progressBar);
                    generateOTP(mobile_tv.getText().toString(), mUpdateMobileDialog);
                }
            }
        });

        mUpdateMobileDialog.show();
    }

    /**
     * POSTs the number as "mobile" to change-mobile. A "Success" status opens the OTP dialog for
     * that number; the calling dialog is dismissed after any successful response, whatever its
     * status. Failures put the server or network message back on the calling dialog.
     */
    private void generateOTP(final String mobile, final Dialog mUpdateMobileDialog) {
        try {
            queue = VolleySingleton.getInstance(getContext()).getRequestQueue();
            String url = Utils.SERVER_ADDRESS + "api/v1/change-mobile/";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "Response: " + response);
                    try {
                        JSONObject res = new JSONObject(response);
                        if (res.getString("status").equalsIgnoreCase("Success")) {
                            showVerifyOTP(mobile);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "EXP: Parsing success response of Login -->> " + e.toString());
                    }
                    // Outside the try, so an unparseable body still closes the number dialog.
                    if(mUpdateMobileDialog != null) {
                        mUpdateMobileDialog.dismiss();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, "Error Resp: " + error.toString());
                    NetworkResponse errorResp = error.networkResponse;
                    if (error instanceof ServerError && errorResp != null) {
                        try {
                            String res = new String(errorResp.data,
                                    HttpHeaderParser.parseCharset(errorResp.headers, "utf-8"));
                            Log.d(TAG, "Error: " + res);
                            if (res != null) {
                                try {
                                    JSONObject errorObj = new JSONObject(res);
                                    if (mUpdateMobileDialog != null) {
                                        showServerErrorOnDialog(errorObj.getString("message"), mUpdateMobileDialog);
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "EXP: parsing error for login -->> " + e.toString());
                                }
                            }
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                    } else if (mUpdateMobileDialog != null) {
                        // A timeout or lost connection is shown the same way, so the user can retry.
                        showServerErrorOnDialog(mUpdateMobileDialog.getContext().getString(R.string.error_network), mUpdateMobileDialog);
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Token " + TOKEN);
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("mobile", mobile);
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }
            };
            // Same retry policy as getData: attempts wait t, 3t and 9t.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 2, 2.0F));
            queue.add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the OTP for the number generateOTP sent it to; only emptiness is checked before
     * verifyOTP is called.
     */
    private void showVerifyOTP(final String mobileNumber) {
        final Dialog mVerifyOTPDialog = new Dialog(getContext());
        mVerifyOTPDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mVerifyOTPDialog.setContentView(R.layout.dialog_verify_otp);

        final EditText otp_tv = (EditText) mVerifyOTPDialog.findViewById(R.id.otp_tv);
        Button update_btn = (Button) mVerifyOTPDialog.findViewById(R.id.update_btn);
        final TextView error_tv = (TextView) mVerifyOTPDialog.findViewById(R.id.error_tv);
        final ProgressBar progressBar = (ProgressBar) mVerifyOTPDialog.findViewById(R.id.progress);

        update_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int errorCount = 0;
                if (otp_tv.getText().toString().trim().equalsIgnoreCase("")) {
                    errorCount++;
                    error_tv.setText("* Required");
                    showView(error_tv);
                }
                if (errorCount == 0) {
                    invisibleView(error_tv);
                    hideView(view);
                    showView(progressBar);
                    verifyOTP(otp_tv.getText().toString(), mobileNumber, mVerifyOTPDialog);
                }
            }
        });

        mVerifyOTPDialog.show();
    }

    /**
     * POSTs the code as the form field "token" to mobile-verify. Unlike generateOTP, a
     * non-"Success" status keeps the dialog open with the server's message so a wrong code can be
     * retyped. Success dismisses the dialog and rebuilds the page so the new mobile status is
     * fetched.
     */
    private void verifyOTP(final String otp, final String mobileNumber, final Dialog mVerifyOTPDialog) {
        try {
            queue = VolleySingleton.getInstance(getContext()).getRequestQueue();
            String url = Utils.SERVER_ADDRESS + "api/v1/mobile-verify/";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "Response: " + response);
                    try {
                        JSONObject res = new JSONObject(response);
                        if (res.getString("status").equalsIgnoreCase("Success")) {
                            Toast.makeText(getContext(), res.getString("message"), Toast.LENGTH_SHORT).show();
                            if (mVerifyOTPDialog != null) {
                                mVerifyOTPDialog.dismiss();
                            }
                            // Rebuilds the view so onCreateView runs again and the profile,
                            // including the mobile status, is loaded from the server.
                            reloadFragment();
                        } else if (mVerifyOTPDialog != null) {
                            showServerErrorOnDialog(res.getString("message"), mVerifyOTPDialog);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "EXP: Parsing success response of Login -->> " + e.toString());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, "Error Resp: " + error.toString());
                    NetworkResponse errorResp = error.networkResponse;
                    if (error instanceof ServerError && errorResp != null) {
                        try {
                            String res = new String(errorResp.data,
                                    HttpHeaderParser.parseCharset(errorResp.headers, "utf-8"));
                            Log.d(TAG, "Error: " + res);
                            if (res != null) {
                                try {
                                    JSONObject errorObj = new JSONObject(res);
                                    if (mVerifyOTPDialog != null) {
                                        showServerErrorOnDialog(errorObj.getString("message"), mVerifyOTPDialog);
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "EXP: parsing error for login -->> " + e.toString());
                                }
                            }
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                    } else if (mVerifyOTPDialog != null) {
                        // A timeout or lost connection is shown the same way, so the user can retry.
                        showServerErrorOnDialog(mVerifyOTPDialog.getContext().getString(R.string.error_network), mVerifyOTPDialog);
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Token " + TOKEN);
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("token", otp);
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }
            };
            // Same retry policy as getData: attempts wait t, 3t and 9t.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 2, 2.0F));
            queue.add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * POSTs the entire form to edit-profile, whichever section was saved. On success it refetches
     * the profile and locks both sections; the toggles first restore fields from the old mData,
     * and populateData overwrites them once getData's response arrives. Failures toast the server
     * message as in getData and leave the section in edit mode.
     */
    private void updateInfo() {
        try {
            showLoading();
            queue = VolleySingleton.getInstance(getContext()).getRequestQueue();
            String url = Utils.SERVER_ADDRESS + "api/v1/edit-profile/";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "Response: " + response);
                    // Dismisses this request's dialog before getData replaces loadingDialog with a
                    // new one; in the other order the first dialog would lose its reference and
                    // stay on screen.
                    hideLoading();
                    getData();
                    toggleEditAddressInfo(false);
                    toggleEditPersonalInfo(false);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, "Error Resp: " + error.toString());
                    hideLoading();
                    NetworkResponse errorResp = error.networkResponse;
                    if (error instanceof ServerError && errorResp != null) {
                        try {
                            String res = new String(errorResp.data,
                                    HttpHeaderParser.parseCharset(errorResp.headers, "utf-8"));
                            Log.d(TAG, "Error: " + res);
                            if (res != null) {
                                try {
                                    JSONObject errorObj = new JSONObject(res);
                                    Toast.makeText(getContext(), errorObj.getString("message"), Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    Log.e(TAG, "EXP: parsing error for login -->> " + e.toString());
                                }
                            }
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Token " + TOKEN);
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Values are read when Volley builds the body. Date of birth goes from the
                    // displayed dd MMM yyyy to MM-dd-yyyy, e.g. 17 May 1990 becomes 05-17-1990.
                    // Gender and state send the spinners' visible text, and address1 and address2
                    // carry the fields populateData filled from "region" and "address".
                    Map<String, String> params = new HashMap<>();
                    params.put("firstname", firstName_tv.getText().toString());
                    params.put("lastname", lastName_tv.getText().toString());
                    Log.d(TAG, "DOB: " + Utils.convertDateFormats(dob_tv.getText().toString(), "dd MMM yyyy", "MM-dd-yyyy"));
                    params.put("dob", Utils.convertDateFormats(dob_tv.getText().toString(), "dd MMM yyyy", "MM-dd-yyyy"));
                    params.put("gender", gender_spinner.getSelectedItem().toString());
                    params.put("city", city_tv.getText().toString());
                    params.put("address1", addressLine1_tv.getText().toString());
                    params.put("address2", addressLine2_tv.getText().toString());
                    params.put("state", state_spinner.getSelectedItem().toString());
                    params.put("zip", pincode_tv.getText().toString());
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }
            };
            // Same retry policy as getData: attempts wait t, 3t and 9t.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 2, 2.0F));
            queue.add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Index 0 is the "-Select-" placeholder that the spinner listener, the address save check and
     * getIndexOfState's fallback rely on. The order fixes spinner positions, e.g. Kerala sits at
     * 17.
     */
    private void initStatesList() {
        statesList = new String[]{"-Select-", "Andaman and Nicobar Islands", "Andhra Pradesh", "Arunachal Pradesh", "Bihar", "Chandigarh",
                "Chhattisgarh", "Dadra and Nagar Haveli", "Daman and Diu", "Delhi", "Goa", "Gujarat", "Haryana", "Himachal Pradesh",
                "Jammu and Kashmir", "Jharkhand", "Karnataka", "Kerala", "Lakshadweep", "Madhya Pradesh", "Maharashtra", "Manipur",
                "Meghalaya", "Mizoram", "Nagaland", "Pondicherry", "Punjab", "Rajasthan", "Sikkim", "Tamil Nadu", "Tripura", "Uttar Pradesh",
                "Uttarakhand", "West Bengal"};
    }

    /**
     * Linear, case-insensitive search that returns the first match; with no match it returns 0,
     * the placeholder. E.g. "kerala" gives 17 and "Unknown" gives 0.
     */
    private int getIndexOfState(String state) {
        int pos = 0;
        for (int i = 0; i < statesList.length; i++) {
            if (state.equalsIgnoreCase(statesList[i])) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Creates a fresh dialog on each call and keeps only the newest in loadingDialog; tapping
     * outside does not close it, so it covers the page until hideLoading.
     */
    private void showLoading() {
        loadingDialog = new Dialog(getContext());
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.dialog_loading);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    /**
     * Dismisses whichever dialog showLoading created last; does nothing before the first
     * showLoading.
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Finds this fragment by its class-name tag, then detaches and reattaches it in one
     * transaction, which destroys and recreates its view and so reruns onCreateView.
     */
    private void reloadFragment() {
        Fragment fragment = getFragmentManager().findFragmentByTag(ProfileOverviewFragment.class.getName());
        final FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.detach(fragment);
        transaction.attach(fragment);
        transaction.commit();
    }
}
