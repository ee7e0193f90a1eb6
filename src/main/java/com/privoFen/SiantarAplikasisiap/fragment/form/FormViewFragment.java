/*
 * Draws a form fetched from the server or passed in, and gives the host access to its answers.
 * Which mode is used depends on which factory built the fragment. Service mode keeps the view uid
 * and version in the arguments, restores them in onCreateView, and posts for the form, whose reply
 * is turned into a Form and drawn by loadForm. Order mode keeps the form and report only in fields
 * and draws at once. loadForm adds a label and then an input or answer view for each line, and
 * stores that view on the FormLine itself. Those stored views are the state that validate and the
 * host later read.
 */
package com.privoFen.SiantarAplikasisiap.fragment.form;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Form;
import com.privoFen.SiantarAplikasisiap.model.FormLine;
import com.privoFen.SiantarAplikasisiap.model.FormReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Draws a partner's form, one input per line. For a service purchase (newInstanceService) the
 * form is fetched by its view uid and filled in by the buyer; the host reads the answers back from
 * the lines through getForm after validate. For an order (newInstanceOrder) the given form is
 * shown read-only with the answers of the given report.
 */
public class FormViewFragment extends Fragment {

    private static final String TAG = FormViewFragment.class.getSimpleName();

    private static final String TAG_VIEW_FORM = "view_form";
    private static final String TAG_VIEW_UID = "view_uid";
    private static final String TAG_VERSION = "version";
    private static final String TAG_FORM = "form";

    // Line types besides FormLine.TYPE_CHECKBOX; any other type is a one-line text.
    private static final int TYPE_NUMBER = 1;
    private static final int TYPE_MULTILINE = 2;
    private static final int TYPE_EMAIL = 3;
    private static final int TYPE_PHONE = 4;
    private static final int TYPE_SWITCH = 7;

    private ViewHolder viewHolder;
    private PrefManager prefManager;
    private StringRequest strReq;

    /**
     * Version of the form request, sent as "version".
     */
    private int version;
    /**
     * When this is non-null and no form is held, onCreateView fetches the form.
     */
    private String form_view_uid;
    /**
     * Set by newInstanceOrder, or by a successful fetch in viewFormOnline.
     */
    private Form form;
    /**
     * Set only for an order; its answers fill the lines, which are then read-only.
     */
    private FormReport report;

    /**
     * A form to fill in for a service purchase, fetched by its view uid.
     */
    public static FormViewFragment newInstanceService(int version, String form_view_uid) {
        FormViewFragment fragment = new FormViewFragment();
        // The values are set on the fields and also in the arguments, so they can be restored if
        // the fragment is re-created.
        fragment.version = version;
        fragment.form_view_uid = form_view_uid;
        Bundle args = new Bundle();
        args.putInt(TAG_VERSION, version);
        args.putString(TAG_VIEW_UID, form_view_uid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * An order's form with the answers the buyer gave, shown read-only.
     */
    public static FormViewFragment newInstanceOrder(int version, Form form, FormReport report) {
        FormViewFragment fragment = new FormViewFragment();
        // No arguments bundle is set here, so the check in onCreateView skips it and these fields
        // are used as they are.
        fragment.version = version;
        fragment.form = form;
        fragment.report = report;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_form_view, container, false);
        viewHolder = new ViewHolder(rootView);
        rootView.setTag(viewHolder);

        prefManager = new PrefManager(getActivity());

        Bundle args = getArguments();
        // The uid key marks service mode; without it, the fields set by newInstanceOrder are left
        // untouched.
        if (args != null && args.containsKey(TAG_VIEW_UID)) {
            version = args.getInt(TAG_VERSION);
            form_view_uid = args.getString(TAG_VIEW_UID);
        }

        // A form already held takes precedence over a fetch. If both the form and the uid are
        // null, nothing is drawn.
        if (form != null)
            loadForm();
        else if (form_view_uid != null)
            viewForm();

        return rootView;
    }

    private void viewForm() {
        if (Utility.isOnline(getActivity()))
            viewFormOnline();
        else
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
    }

    private void viewFormOnline() {
        // The form is fetched with a POST, with all its inputs sent as body fields.
        strReq = new StringRequest(Request.Method.POST, Utility.URL_FORM_VIEW, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_FORM, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean(Utility.TAG_ERROR)) {
                        // A successful reply without a form draws nothing and leaves form null, so
                        // validate returns false.
                        if (!jObj.isNull(TAG_FORM)) {
                            form = new Form(jObj.getJSONObject(TAG_FORM));
                            loadForm();
                        }
                    } else {
                        String errorMsg = jObj.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_FORM, Utility.TAG_LOG_ERROR, errorMsg));
                        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged; the screen stays empty and form stays null.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_FORM, Utility.TAG_LOG_ERROR, error.getMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The user token is sent only when logged in, so a guest can still fetch the form.
                if (prefManager.isLoggedIn())
                    params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(Utility.TAG_APPUID, getString(R.string.app_view_uid));
                params.put(TAG_VIEW_UID, form_view_uid);
                params.put(TAG_VERSION, String.valueOf(version));
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_FORM);
    }

    private void loadForm() {
        // A late reply after detaching has no context in which to build views.
        if (getContext() == null)
            return;

        viewHolder.nameText.setText(form.name);
        viewHolder.descriptionText.setText(form.description);
        // Only a null description hides the field; an empty string keeps it visible.
        viewHolder.descriptionText.setVisibility(form.description == null ? View.GONE : View.VISIBLE);

        // Removing the old views first keeps a second load from drawing every line twice.
        viewHolder.linesLayout.removeAllViews();
        for (FormLine line : form.lines) {
            TextView labelText = new TextView(getContext());
            // Required lines get a star: a required label "Name" shows as "Name *".
            labelText.setText(line.required ? line.label + " *" : line.label);
            labelText.setTextColor(0xFF212121);
            viewHolder.linesLayout.addView(labelText);

            if (report != null)
                addAnswer(line);
            else
                addInput(line);
        }
    }

    /**
     * Read-only: the answer as text, or "-" when the buyer gave none.
     */
    private void addAnswer(FormLine line) {
        TextView valueText = new TextView(getContext());
        // Answers are looked up by label, so two lines with the same label show the same answer.
        String value = report.getValue(line.label);
        valueText.setText(value == null || value.isEmpty() ? "-" : value);
        valueText.setTextColor(0xFF757575);
        // The answer view is stored on the line even though it is read-only, matching what
        // addInput does.
        line.valueView = valueText;
        viewHolder.linesLayout.addView(valueText);
    }

    private void addInput(FormLine line) {
        // The order of these checks decides the widget. A checkbox line comes first; any other
        // line with options becomes a spinner whatever its type. A switch is used only when a line
        // has no options.
        if (line.type == FormLine.TYPE_CHECKBOX) {
            // A fresh box list is built on each draw; checkbox lines get no valueView.
            line.checkBoxes = new ArrayList<>();
            for (String option : line.options) {
                CheckBox checkBox = new CheckBox(getContext());
                checkBox.setText(option);
                line.checkBoxes.add(checkBox);
                viewHolder.linesLayout.addView(checkBox);
            }
        } else if (!line.options.isEmpty()) {
            Spinner spinner = new Spinner(getContext());
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, line.options);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            line.valueView = spinner;
            viewHolder.linesLayout.addView(spinner);
        } else if (line.type == TYPE_SWITCH) {
            Switch switchView = new Switch(getContext());
            switchView.setText(line.hint);
            line.valueView = switchView;
            viewHolder.linesLayout.addView(switchView);
        } else {
            EditText editText = new EditText(getContext());
            editText.setHint(line.hint);
            // Example: type 3 gives an email keyboard, type 4 a phone pad, and a type such as 5
            // falls through to plain text.
            if (line.type == TYPE_NUMBER)
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            else if (line.type == TYPE_MULTILINE)
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            else if (line.type == TYPE_EMAIL)
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            else if (line.type == TYPE_PHONE)
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
            else
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
            line.valueView = editText;
            viewHolder.linesLayout.addView(editText);
        }
    }

    /**
     * True when the form is drawn and every required text line has text and every required check
     * box line a tick; the empty ones are marked. A form not yet loaded is not valid.
     */
    public boolean validate() {
        // This guard covers both the form not yet loaded and the view already destroyed; the toast
        // needs a context, so it is skipped when there is none.
        if (form == null || viewHolder == null || getContext() == null) {
            if (getContext() != null)
                Toast.makeText(getContext(), R.string.form_view_not_loaded, Toast.LENGTH_SHORT).show();
            return false;
        }

        boolean valid = true;
        String emptyText = getString(R.string.form_error_empty);
        for (FormLine line : form.lines) {
            if (!line.required)
                continue;

            if (line.type == FormLine.TYPE_CHECKBOX) {
                if (line.getCheckBoxResult().isEmpty()) {
                    // An empty checkbox line shows a toast instead of an inline error, one toast
                    // for each such line.
                    valid = false;
                    Toast.makeText(getContext(), String.format(emptyText, line.label), Toast.LENGTH_SHORT).show();
                }
            } else if (line.valueView instanceof EditText) {
                EditText editText = (EditText) line.valueView;
                // Trimming makes an answer of only spaces count as empty.
                if (editText.getText().toString().trim().isEmpty()) {
                    valid = false;
                    editText.setError(String.format(emptyText, line.label));
                }
            }
        }
        return valid;
    }

    /**
     * The form whose lines hold the drawn inputs; null until it has loaded.
     */
    public Form getForm() {
        return form;
    }

    @Override
    public void onStop() {
        // Cancelling the pending fetch keeps its reply from drawing into a stopped fragment.
        if (strReq != null)
            strReq.cancel();
        super.onStop();
    }

    /**
     * Holds the form's title, its description and the layout that the line views are added to.
     */
    public static class ViewHolder {
        public final TextView nameText, descriptionText;
        public final LinearLayout linesLayout;

        public ViewHolder(View v) {
            nameText = v.findViewById(R.id.form_name);
            descriptionText = v.findViewById(R.id.form_description);
            linesLayout = v.findViewById(R.id.form_lines);
        }
    }
}
