/*
 * Runs a one-to-one conversation screen. The sender and recipient come from the host activity's
 * intent. Pages of messages are fetched with Volley, and each server reply goes through
 * loadMessages, which rebuilds the list, the adapter and the toolbar title. Text is posted through
 * Volley, while attachments and cropped images are streamed as multipart bodies over
 * HttpURLConnection on worker threads that hand results back to the UI thread. The scroll
 * listener, the request methods and loadMessages share the paging state (currentPage, numPage,
 * isLoading), and strReq holds the most recently built Volley request so onStop can cancel it.
 */
package com.privoFen.SiantarAplikasisiap.fragment.message;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.canhub.cropper.CropImage;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.adapter.message.MessageConversationAdapter;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Contact;
import com.privoFen.SiantarAplikasisiap.model.Message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by an activity that carries the conversation extras and contains a toolbar_title
 * view, because onCreateView reads both through getActivity().
 */
public class MessageConversationFragment extends Fragment {
    // Tag
    private static final String TAG = "MessageConversationFragment";
    // Page item
    private static final String TAG_TITLE = "title";
    /**
     * Key of the full message array in unpaged replies; loadMessages reads it only when adminFlag
     * is not 1 and isScroll is false.
     */
    private static final String TAG_MESSAGES = "messages";
    /**
     * Used two ways: as the reply key holding the conversation object after a file upload or a
     * removal, and as the form field carrying the text of a non-admin send.
     */
    private static final String TAG_MESSAGE = "message";
    /**
     * Key of the paginated block that carries current_page, last_page and the data array.
     */
    private static final String TAG_RESULT = "result";
    private static final String TAG_FROM_TYPE = "from_type";
    private static final String TAG_FROM_VIEW_UID = "from_view_uid";
    private static final String TAG_FROM_NAME = "from_name";
    private static final String TAG_FROM_IMAGE = "from_image";
    private static final String TAG_TO_TYPE = "to_type";
    private static final String TAG_TO_VIEW_UID = "to_view_uid";
    private static final String TAG_TO_NAME = "to_name";
    private static final String TAG_TO_IMAGE = "to_image";
    private static final String TAG_DATA_CURRENT_PAGE = "current_page";
    private static final String TAG_DATA_LAST_PAGE = "last_page";
    /**
     * Added to a file upload's form fields only when adminFlag is 1.
     */
    private static final String TAG_ADMIN_FLAG = "admin_flag";
    private static final String TAG_VIEW_UID = "view_uid";
    // Request tag
    private static final String TAG_GET_MESSAGES = "get_messages";
    /**
     * Request tags serve both as Volley queue tags and as the first bracket in log lines;
     * TAG_UPLOAD_FILE and TAG_UPLOAD_IMAGE_ADMIN appear only in logs, since uploads do not go
     * through Volley.
     */
    private static final String TAG_GET_UPLOAD_FILE_TYPE = "get_upload_file_type";
    private static final String TAG_UPLOAD_FILE = "upload_file";
    private static final String TAG_UPLOAD_IMAGE_ADMIN = "upload_image_admin";
    private static final String TAG_REMOVE_MESSAGE = "remove_message";
    private static final String TAG_SEND_MESSAGE = "send_message";
    /**
     * Form field name for the text when adminFlag is 1; non-admin sends put the text under
     * TAG_MESSAGE instead.
     */
    private static final String TAG_INPUT = "input";
    // Data
    private static final String TAG_SUPPORTED_TYPES = "supported_types";
    /**
     * Reply key for the attachment size limit, read as megabytes because uploadFileToServer
     * multiplies it by 1024 * 1024.
     */
    private static final String TAG_MAX_SIZE = "max_size";
    // View Holder
    private ViewHolder viewHolder;
    // Messages
    private ArrayList<Message> messages;
    /**
     * A new adapter is built on every loadMessages call, so this is null until the first reply is
     * applied; scrollMyListViewToBottom checks for that.
     */
    private MessageConversationAdapter messageAdapter;
    // to, from contact
    private Contact fromContact, toContact;
    /**
     * Conversation identity copied from the intent in onCreateView; every request builds its query
     * or form fields from these, so they must be set before init or getMessages runs.
     */
    private int from_type, to_type;
    private String from_view_uid, to_view_uid;
    /**
     * A value of 1 switches sends, page fetches and image uploads to the admin endpoints and field
     * sets, and blocks message removal; the attach button shows only when it is 0.
     */
    public int adminFlag;
    // StringRequest
    private StringRequest strReq;
    // PrefManager
    private PrefManager prefManager;
    // pDialog
    private ProgressDialog pDialog;
    // View
    private View rootView;
    // Boolean
    private Boolean showKeyboard = false;
    /**
     * Guards the initial fetch in onCreateView so a view recreated within the same fragment
     * instance does not fetch again; onDestroy sets it back to true.
     */
    private Boolean isFirst = true;
    // Supported types
    private ArrayList< String > supportedTypes = new ArrayList<>();
    /**
     * Set only by the attach picker result, and kept in a field so onRequestPermissionsResult can
     * start the upload once storage access is granted.
     */
    private Uri selectedFileUri;
    /**
     * Default limit of 20 MB until getUploadFileTypeOnline replaces it with max_size; 20 becomes
     * 20 * 1024 * 1024 = 20971520 bytes in uploadFileToServer.
     */
    private int attachMaxSize = 20;
    /**
     * Progress dialog for file uploads only, created in uploadFileDialog and dismissed by
     * uploadFileToServer on each exit path; image uploads use pDialog instead.
     */
    ProgressDialog dialog = null;
    // PAGE
    private int currentPage;
    /**
     * currentPage is the page number last applied, with 0 meaning none, and each fetch asks for
     * currentPage + 1. isLoading is true from the moment a page request is built until
     * loadMessages finishes, and the scroll listener requests nothing while it is set.
     */
    private boolean isLoading;
    /**
     * Last page number taken from last_page, or 1 for unpaged replies; the scroll listener stops
     * asking once currentPage reaches it.
     */
    private int numPage;

    /**
     * Reads the conversation from the host activity's intent. Absent view uids become "-", and
     * absent types and admin flag become 0. Any prefilled content is placed in the input with the
     * cursor at its end.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_message_conversation, container, false);
        viewHolder = new ViewHolder(rootView, getActivity());
        rootView.setTag(viewHolder);
        Intent intent = getActivity().getIntent();
        // from contact
        from_view_uid = intent.getStringExtra(Utility.EXTRA_SELECTED_MESSAGE_FROM_VIEW_ID);
        if (from_view_uid == null) {
            from_view_uid = "-";
        }
        from_type = intent.getIntExtra(Utility.EXTRA_SELECTED_MESSAGE_FROM_TYPE, 0);
        // to contact
        to_view_uid = intent.getStringExtra(Utility.EXTRA_SELECTED_MESSAGE_TO_VIEW_ID);
        if (to_view_uid == null) {
            to_view_uid = "-";
        }
        to_type = intent.getIntExtra(Utility.EXTRA_SELECTED_MESSAGE_TO_TYPE, 0);
        // admin flag
        adminFlag = intent.getIntExtra(Utility.EXTRA_SELECTED_MESSAGE_ADMIN_FLAG, 0);
        // input text
        String inputText = intent.getStringExtra(Utility.EXTRA_SELECTED_MESSAGE_CONTENT);
        if (inputText != null) {
            viewHolder.inputText.setText(inputText);
            int length = viewHolder.inputText.getText().length();
            viewHolder.inputText.setSelection(length);
        }
        // Raised before init attaches the scroll listener, so the top-of-list trigger cannot fire
        // before the first page has arrived.
        isLoading= true;
        init();
        // get messages
        if (isFirst) {
            // Starting from 0 makes getMessagesOnline ask for page 1, which loadMessages treats as
            // a fresh list scrolled to the bottom.
            currentPage = 0;
            isFirst = false;
            getMessages();
        }
        return rootView;
    }

    /**
     * Wires the views and listeners. It must run after viewHolder and the conversation fields are
     * set, since the attach decision reads adminFlag and the listeners use these fields.
     * prefManager is created first because the attach check and every later request read from it.
     */
    private void init() {
        // PrefManager
        prefManager = new PrefManager(getActivity());
        // Request permissions
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Asks for storage read access up front; the answer arrives in
            // onRequestPermissionsResult, which starts an upload only if a file has already been
            // chosen.
            ActivityCompat.requestPermissions(
                    getActivity(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    Utility.REQUEST_PERMISSION_READ_EXTERNAL_STORAGE
            );
        }
        // pDialog
        pDialog = new ProgressDialog(getActivity());
        // Shared by the image upload path through showDialog and hideDialog; made non-cancelable
        // so it stays up while the worker thread runs.
        pDialog.setCancelable(false);
        // Photo button
        viewHolder.photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing the fragment makes the cropper's result arrive in this fragment's
                // onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity().start(getContext(), MessageConversationFragment.this);
            }
        });
        // Allow send files
        if (prefManager.getAllowSendFile() == 1 && adminFlag == 0) {
            // Attachments are offered only when the stored preference allows files and adminFlag
            // is 0. The allowed types and size limit are fetched here; until that reply arrives
            // supportedTypes is empty, so every chosen file is refused as unsupported.
            viewHolder.attachButton.setVisibility(View.VISIBLE);
            viewHolder.attachButtonLayout.setVisibility(View.VISIBLE);
            // Get upload file type
            getUploadFileType();
            // Attach button
            viewHolder.attachButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any content type is offered in the picker and checked later against
                    // supportedTypes; CATEGORY_OPENABLE limits the choice to content that can be
                    // opened as a stream, which uploadFileToServer reads through the content
                    // resolver.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    try {
                        startActivityForResult(
                                Intent.createChooser(intent, getString(R.string.message_conversation_attach)),
                                Utility.REQUEST_READ_MESSAGE_ATTACH
                        );
                    } catch (ActivityNotFoundException ex) {
                        // Reached when no app on the device can handle the chooser intent.
                        Toast.makeText(
                                getActivity(),
                                getString(R.string.message_conversation_attach_not_found),
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                }
            });
        } else {
            // Hide attach button
            viewHolder.attachButton.setVisibility(View.GONE);
            viewHolder.attachButtonLayout.setVisibility(View.GONE);
        }
        // Send new message button
        viewHolder.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is ignored, so tapping send with nothing typed makes no request.
                if (viewHolder.inputText.getText().length()>0) {
                    sendMessage(viewHolder.inputText.getText().toString());
                }
            }
        });
        // When text input changed
        viewHolder.inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Swaps the send icon to show whether tapping it would send anything.
                if (s.length() > 0) {
                    viewHolder.sendButton.setImageResource(R.drawable.send_on);
                } else {
                    viewHolder.sendButton.setImageResource(R.drawable.send_off);
                }
            }
        });

        // if keyboard shown
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Infers the soft keyboard by comparing the visible window frame with the full
                // root height. For example, a root height of 2000 px with a visible frame from 0
                // to 1200 gives 800, which is above the 500 px threshold, so the list jumps to its
                // last row.
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootView.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - (r.bottom - r.top);
                if (keypadHeight > 500) {
                    // keyboard is opened
                    scrollMyListViewToBottom(true);
                    showKeyboard = true;
                } else {
                    showKeyboard = false;
                }
            }
        });
        // Requests the next page when the first row is visible with its top edge at or below the
        // list's top (offset >= 0), no load is running and the server reported more pages. A list
        // with no child views also counts as the top, because a null child gives offset 0.
        viewHolder.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem == 0) {
                    View v = view.getChildAt(0);
                    int offset = (v == null) ? 0 : v.getTop();
                    if (offset >= 0) {
                        // Reach the top
                        if (!isLoading) {
                            // More page exist
                            if (currentPage < numPage) {
                                // getMessagesOnline raises isLoading before the request goes out,
                                // which stops the repeated onScroll calls from queuing the same
                                // page twice.
                                getMessages();
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Handles the attach picker and the image cropper. A picked file is uploaded at once when
     * storage access is held; otherwise access is requested and onRequestPermissionsResult resumes
     * with the stored URI.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Utility.REQUEST_READ_MESSAGE_ATTACH:
                if (resultCode == Activity.RESULT_OK) {
                    // Stored in the field rather than a local because the permission callback
                    // needs it later.
                    selectedFileUri = data.getData();
                    if (getActivity() != null) {
                        if (selectedFileUri != null) {
                            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(
                                        getActivity(),
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                        Utility.REQUEST_PERMISSION_READ_EXTERNAL_STORAGE
                                );
                            } else {
                                // Any exception thrown while starting the upload is shown as a
                                // cannot-access toast.
                                try {
                                    uploadFileDialog(selectedFileUri);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(
                                            getContext(),
                                            getString(R.string.message_conversation_attach_error_cannot_access),
                                            Toast.LENGTH_SHORT
                                    ).show();
                                }
                            }
                        }
                    }
                }
                break;
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                // The cropped image's content URI goes to uploadImage, which runs its own
                // connectivity and permission checks; a crop failure is only logged. This case has
                // no break and continues into default, which only breaks.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == Activity.RESULT_OK) {
                    Uri resultUri = result.getUriContent();
                    uploadImage(resultUri);
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Exception error = result.getError();
                    Log.e(Utility.TAG_CROP_IMAGE, error.getMessage());
                }
            default:
                break;
        }
    }

    /**
     * Only the first grant result is checked, matching the single permission requested. Once
     * access is granted the upload resumes with selectedFileUri, which only the attach flow sets;
     * if no file was picked yet, nothing else happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Utility.REQUEST_PERMISSION_READ_EXTERNAL_STORAGE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (getActivity() != null) {
                    if (selectedFileUri != null) {
                        try {
                            uploadFileDialog(selectedFileUri);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(
                                    getContext(),
                                    getString(R.string.message_conversation_attach_error_cannot_access),
                                    Toast.LENGTH_SHORT
                            ).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows a progress dialog and moves the upload to a new thread, since HttpURLConnection blocks
     * and Android does not allow network calls on the main thread. The parameter shadows the field
     * of the same name, and uploadFileToServer takes care of dismissing the dialog.
     */
    private void uploadFileDialog(Uri selectedFileUri) {
        if (selectedFileUri != null) {
            dialog = ProgressDialog.show(
                    getActivity(),
                    null,
                    getString(R.string.message_conversation_attach_dialog_loading),
                    true
            );
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    uploadFileToServer(selectedFileUri);
                }
            });
            thread.start();
        } else {
            Toast.makeText(
                    getContext(),
                    getString(R.string.message_conversation_attach_error_cannot_upload),
                    Toast.LENGTH_SHORT
            ).show();
        }
    }

    /**
     * Runs on a worker thread. It checks the type against supportedTypes, builds a file name,
     * buffers the file up to the limit, then sends one multipart POST with the file part followed
     * by token, language, the conversation fields and the app uid. A good reply goes to
     * loadMessages on the UI thread. Each path ends by dismissing dialog and returning -1, and the
     * caller ignores the value.
     */
    public int uploadFileToServer(Uri selectedFilePath) {
        String selectedFilePathString = selectedFilePath.toString();
        // file type
        String mimeType = Utility.getMimeType(getContext(), selectedFilePath);
        // File type not supported
        if (!supportedTypes.contains(mimeType)) {
            // Toasts have to be posted to the UI thread from here; a null activity means the
            // fragment is detached, and the message is skipped.
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(
                                getActivity(),
                                getString(R.string.message_conversation_attach_error_not_supported),
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                });
            }
            dialog.dismiss();
            return -1;
        }
        // Converts the megabyte limit to bytes: with the default 20, 20 * 1024 * 1024 = 20971520.
        int maxFileSize = attachMaxSize * 1024 * 1024;
        // file name
        String [] strings = selectedFilePathString.split("/");
        String fileName = strings[strings.length - 1];
        // Append the type as extension when the name has none
        if (!fileName.contains(".")) {
            fileName = fileName + "." + mimeType;
        }
        // The picked URI is opened through the content resolver, so the file is read from its
        // provider rather than from a file path.
        try {
            InputStream fileInputStream = getContext().getContentResolver().openInputStream(selectedFilePath);
            URL url = new URL(Utility.URL_MESSAGE_CONVERSATION_UPLOAD_FILE);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");

            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("ENCTYPE", "multipart/form-data");
            // The same boundary string goes in the Content-Type header and between the parts
            // written below, and both must match for the server to split the body; the
            // uploaded_file header repeats the name given in the part's filename.
            String boundary = "*****";
            String lineEnd = "\r\n";
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            conn.setRequestProperty("uploaded_file", fileName);

            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

            // The file part opens with the boundary line, a Content-Disposition naming the field
            // uploaded_file, and an empty line; the raw bytes follow directly.
            dos.writeBytes("--" + boundary + "\r\n");
            dos.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\";filename=\""
                    + fileName + "\"" + "\r\n");
            dos.writeBytes("\r\n");

            // Available
            fileInputStream = readAllWithin(fileInputStream, maxFileSize);
            // readAllWithin returns an in-memory stream, so available() is the exact number of
            // bytes buffered. Reading stops only after passing the limit, so an oversized file
            // shows up as a count just above maxFileSize: a 25 MB file against the 20 MB default
            // stops a little over 20971520.
            int bufferAvailable = fileInputStream.available();
            // The size check relies on the number of bytes read from the file. The file is sent
            // only if that figure fits within the limit; otherwise a toast quotes the limit in
            // megabytes.
            if (bufferAvailable <= maxFileSize) {
                // create a buffer of maximum size
                int bufferSize = Math.min(bufferAvailable, maxFileSize);
                // bufferSize equals the buffered count, so the loop normally writes the whole file
                // in one pass, and the next read of the drained stream ends it; an empty file
                // writes no bytes.
                byte[] buffer = new byte[bufferSize];

                // read file and write it into form...
                int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                while (bytesRead > 0) {
                    dos.write(buffer, 0, bytesRead);
                    bufferSize = Math.min(fileInputStream.available(), maxFileSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }

                // Close the stream for uploaded_file
                dos.writeBytes(lineEnd);

                // Each extra field is a part of its own; putParams writes this opening line first,
                // so it already carries the leading dashes and the line end.
                String formBoundary = "--" + boundary + lineEnd;
                // Other params
                putParams(dos, lineEnd, formBoundary, Utility.TAG_TOKEN, prefManager.getUserToken());
                putParams(dos, lineEnd, formBoundary, Utility.TAG_HL, prefManager.getLanguage());
                // Authentication for this endpoint travels as the token form field written above,
                // not as an Authorization header as in the image upload.
                putParams(dos, lineEnd, formBoundary, TAG_FROM_TYPE, String.valueOf(from_type));
                putParams(dos, lineEnd, formBoundary, TAG_FROM_VIEW_UID, from_view_uid);
                putParams(dos, lineEnd, formBoundary, TAG_TO_TYPE, String.valueOf(to_type));
                putParams(dos, lineEnd, formBoundary, TAG_TO_VIEW_UID, to_view_uid);
                if (adminFlag == 1) {
                    putParams(dos, lineEnd, formBoundary, TAG_ADMIN_FLAG, String.valueOf(adminFlag));
                }
                putParams(dos, lineEnd, formBoundary, Utility.TAG_APPUID, getString(R.string.app_view_uid));
                // Close params request
                dos.writeBytes("--" + boundary + "--" + lineEnd);

                // Response from the server
                conn.getInputStream();
                // The body has already ended with the closing boundary and its two trailing
                // dashes. getInputStream sends the request and waits for the reply, which is then
                // read as UTF-8 one character at a time until the stream ends.
                InputStreamReader is = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8);
                StringBuffer sb= new StringBuffer();
                int ch;
                while((ch = is.read()) != -1){
                    sb.append((char)ch);
                }
                String response = sb.toString();
                Log.d(TAG, String.format(
                        "[%s][%s] %s",
                        TAG_UPLOAD_FILE,
                        Utility.TAG_LOG_RESPONSE,
                        response
                ));

                // Parsing is skipped if the fragment was detached while the upload ran, since the
                // UI work below needs the activity.
                if (getActivity() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // This endpoint reports failure with an error flag, while the send, page
                        // and image endpoints report a success flag instead.
                        if (!jsonObject.getBoolean(Utility.TAG_ERROR)) {
                            if (!jsonObject.isNull(TAG_MESSAGE)) {
                                final JSONObject jMessage = jsonObject.getJSONObject(TAG_MESSAGE);
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // reset the page number
                                            currentPage = 0;
                                            // Attach is offered only when adminFlag is 0, so with
                                            // isScroll false loadMessages rebuilds from the
                                            // reply's full messages array and sets both page
                                            // counters to 1.
                                            loadMessages(jMessage, false);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        } else {
                            // Error
                            final String errorMessage = jsonObject.getString(Utility.TAG_ERROR_MESSAGE);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                                }
                            });
                            Log.e(TAG, String.format(
                                    "[%s][%s] %s",
                                    TAG_UPLOAD_FILE,
                                    Utility.TAG_LOG_ERROR,
                                    errorMessage
                            ));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // close the streams //
                fileInputStream.close();
                dos.flush();
                dos.close();
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(
                                getActivity(),
                                String.format(Locale.getDefault(), getString(R.string.message_conversation_attach_error_max_size), attachMaxSize),
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                });
            }
        } catch (MalformedURLException ex) {
            dialog.dismiss();
            ex.printStackTrace();
            Log.e(TAG, "error: " + ex.getMessage(), ex);
        } catch (Exception e) {
            dialog.dismiss();
            e.printStackTrace();
            Log.e(TAG, "Exception : " + e.getMessage(), e);
        }
        dialog.dismiss();
        return -1;
    }

    // Helper method for upload file
    private void putParams(DataOutputStream dos, String lineEnd, String boundary, String key, String value) {
        // Writes one text part: the boundary line passed in, a Content-Disposition naming the
        // field, an empty line, the value and a line end. An IOException is logged and swallowed,
        // so the caller goes on to write the next part.
        try {
            dos.writeBytes(boundary);
            dos.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + lineEnd);
            dos.writeBytes(lineEnd);
            dos.writeBytes(value);
            dos.writeBytes(lineEnd);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Reads the stream into memory, stopping once more than limit bytes have been read
    private InputStream readAllWithin(InputStream in, int limit) throws IOException {
        // Copies in 8 KB chunks while the buffered size is at most limit, so the result holds
        // either the whole stream or a little more than limit bytes, at most limit + 8192. For a
        // limit of 2097152, a 5 MB file stops at 2105344 bytes at most, enough for callers to see
        // it is too large without reading it all. The source stream is closed in both cases.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while (out.size() <= limit && (n = in.read(chunk)) != -1) {
            out.write(chunk, 0, n);
        }
        in.close();
        return new ByteArrayInputStream(out.toByteArray());
    }

    /**
     * When offline nothing is fetched, so supportedTypes stays empty and attachMaxSize keeps its
     * value for this view.
     */
    private void getUploadFileType() {
        if (Utility.isOnline(getActivity())) {
            getUploadFileTypeOnline();
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * POSTs the token, language and sender fields as form parameters. On success the reply's
     * max_size and supported_types replace the current limit and list, and a key that is null
     * keeps the previous value. Failures are logged, and a server error message is also shown as a
     * toast.
     */
    public void getUploadFileTypeOnline() {
        strReq = new StringRequest(
                Request.Method.POST,
                Utility.URL_MESSAGE_CONVERSATION_UPLOAD_FILE_TYPE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, String.format(
                                "[%s][%s] %s",
                                TAG_GET_UPLOAD_FILE_TYPE,
                                Utility.TAG_LOG_RESPONSE,
                                response
                        ));
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            if (!jsonObject.getBoolean(Utility.TAG_ERROR)) {
                                // Max size
                                if (!jsonObject.isNull(TAG_MAX_SIZE)) {
                                    attachMaxSize = jsonObject.getInt(TAG_MAX_SIZE);
                                };
                                // Types
                                if (!jsonObject.isNull(TAG_SUPPORTED_TYPES)) {
                                    // A new list is assigned rather than the old one cleared; an
                                    // entry that cannot be read as a string is skipped and the
                                    // rest are still added.
                                    supportedTypes = new ArrayList<>();
                                    JSONArray jTypes = jsonObject.getJSONArray(TAG_SUPPORTED_TYPES);
                                    for (int i = 0; i < jTypes.length(); i++) {
                                        try {
                                            supportedTypes.add(jTypes.getString(i));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                            } else {
                                // Error
                                String errorMessage = jsonObject.getString(Utility.TAG_ERROR_MESSAGE);
                                Log.e(TAG, String.format(
                                        "[%s][%s] %s",
                                        TAG_GET_UPLOAD_FILE_TYPE,
                                        Utility.TAG_LOG_ERROR,
                                        errorMessage
                                ));
                                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format(
                        "[%s][%s] %s",
                        TAG_GET_UPLOAD_FILE_TYPE,
                        Utility.TAG_LOG_ERROR,
                        error.getMessage()
                ));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(TAG_FROM_TYPE, String.valueOf(from_type));
                params.put(TAG_FROM_VIEW_UID, from_view_uid);
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_GET_UPLOAD_FILE_TYPE);
    }

    /**
     * Offline sends are refused with a toast before anything is cleared, so the typed text stays
     * in the input.
     */
    private void sendMessage(String message) {
        if (Utility.isOnline(getActivity())) {
            sendMessageOnline(message);
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears the input before queuing the request and keeps the text in input. On a network
     * failure the text is put back only if the user has not typed anything new since, with the
     * cursor at its end. The endpoint depends on adminFlag.
     */
    public void sendMessageOnline(String message) {
        final String input = message;
        viewHolder.inputText.setText(null);
        String URL = adminFlag == 1 ? Utility.URL_APP_ADMIN_SEND_MESSAGE : Utility.URL_APP_USER_MESSAGE_SEND;
        strReq = new StringRequest(
                Request.Method.POST,
                URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, String.format(
                                "[%s][%s] %s",
                                TAG_SEND_MESSAGE,
                                Utility.TAG_LOG_RESPONSE,
                                response
                        ));
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // A true value here means success; with data present the page counter
                            // is reset and the list is rebuilt through the paginated path of
                            // loadMessages.
                            boolean error = jsonObject.getBoolean(Utility.TAG_SUCCESS);
                            if (error) {
                                if (!jsonObject.isNull(Utility.TAG_DATA)) {
                                    // reset the page number
                                    currentPage = 0;
                                    final JSONObject jData = jsonObject.getJSONObject(Utility.TAG_DATA);
                                    loadMessages(jData, true);
                                };
                            } else {
                                // Error
                                String errorMessage = jsonObject.getString(Utility.TAG_ERROR_MESSAGE);
                                Log.e(TAG, String.format(
                                        "[%s][%s] %s",
                                        TAG_SEND_MESSAGE,
                                        Utility.TAG_LOG_ERROR,
                                        errorMessage
                                ));
                                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    String jsonError = new String(networkResponse.data);
                    Log.i(TAG, jsonError);
                }
                // The fragment may be detached by the time the error arrives; a null context skips
                // both restoring the text and the toast.
                if (getContext() != null) {
                    if (viewHolder.inputText.getText().length() == 0) {
                        viewHolder.inputText.setText(input);
                        viewHolder.inputText.setSelection(input.length());
                    }
                    Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                // Authorization carries the stored bearer token; the same three headers go with
                // admin and user sends.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                headers.put("Accept-Language", prefManager.getLanguage());
                return headers;
            }

            /**
             * Passing some request parameters
             * */
            @Override
            protected Map<String, String> getParams() {
                // Admin sends carry only the recipient fields and the text under input; user sends
                // add the sender fields and put the text under message.
                Map<String, String> params = new HashMap<String, String>();
                params.put(TAG_TO_TYPE, String.valueOf(to_type));
                params.put(TAG_TO_VIEW_UID, to_view_uid);
                if (adminFlag == 1) {
                    params.put(TAG_INPUT, input);
                } else {
                    params.put(TAG_FROM_TYPE, String.valueOf(from_type));
                    params.put(TAG_FROM_VIEW_UID, from_view_uid);
                    params.put(TAG_MESSAGE, input);
                }
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_SEND_MESSAGE);
    }

    /**
     * Applies one server reply to the screen: sets the toolbar title, rebuilds both contacts,
     * updates the page counters and message list, then installs a new adapter. It must run on the
     * UI thread, which is why the upload threads post to it. A required key that is absent throws
     * JSONException before the adapter is replaced, leaving the previous list on screen and
     * isLoading unchanged.
     */
    private void loadMessages(JSONObject jsonObject, boolean isScroll) throws JSONException {
        // title
        String title = jsonObject.isNull(TAG_TITLE) ? null : jsonObject.getString(TAG_TITLE);
        // A null title clears the toolbar text.
        viewHolder.toolbarText.setText(title);
        // From
        String from_name = jsonObject.isNull(TAG_FROM_NAME) ? null : jsonObject.getString(TAG_FROM_NAME);
        String from_image = jsonObject.isNull(TAG_FROM_IMAGE) ? null : jsonObject.getString(TAG_FROM_IMAGE);
        // These locals shadow the from_type and to_type fields, so requests keep using the values
        // from the intent and only the Contact objects take the reply's types.
        int from_type = jsonObject.isNull(TAG_FROM_TYPE) ? 0 : jsonObject.getInt(TAG_FROM_TYPE);
        fromContact = new Contact(from_name, from_image, from_type);
        // To
        String to_name = jsonObject.isNull(TAG_TO_NAME) ? null : jsonObject.getString(TAG_TO_NAME);
        String to_image = jsonObject.isNull(TAG_TO_IMAGE) ? null : jsonObject.getString(TAG_TO_IMAGE);
        int to_type = jsonObject.isNull(TAG_TO_TYPE) ? 0 : jsonObject.getInt(TAG_TO_TYPE);
        toContact = new Contact(to_name, to_image, to_type);
        // lastIndex and newIndex bracket how many rows a later page added; both stay 0 for a first
        // page or an unpaged reply.
        int newIndex = 0;
        int lastIndex = 0;
        // If admin or scroll down
        if (adminFlag == 1 || isScroll) {
            // Result
            if (!jsonObject.isNull(TAG_RESULT)) {
                // Result
                JSONObject jResult = jsonObject.getJSONObject(TAG_RESULT);
                // Current page
                currentPage = jResult.getInt(TAG_DATA_CURRENT_PAGE);
                // Last page
                numPage = jResult.getInt(TAG_DATA_LAST_PAGE);
                // Messages
                if (!jResult.isNull(Utility.TAG_DATA)) {
                    // Page 1 replaces the list. A later page is merged into the existing list,
                    // whose size is measured before and after so the selection below can be
                    // placed.
                    if (currentPage != 1) {
                        lastIndex = messages.size();
                        Message.fromJsonMessageConversation(jResult.getJSONArray(Utility.TAG_DATA), messages);
                        newIndex = messages.size();
                    } else {
                        messages = Message.fromJsonMessageConversation(jResult.getJSONArray(Utility.TAG_DATA), new ArrayList<Message>());
                    }
                };
            }
        } else {
            // Unpaged replies carry the whole conversation, so both counters are pinned to 1 and
            // the scroll listener will not ask for more.
            currentPage = 1;
            numPage = 1;
            // Messages
            messages = Message.fromJsonMessageConversation(jsonObject.getJSONArray(TAG_MESSAGES), new ArrayList<Message>());
        }

        // A new adapter is built each time from the current list, both contacts, the last request
        // and this fragment, then attached to the list view.
        messageAdapter = new MessageConversationAdapter(
                getContext(),
                R.layout.list_message_conversation_left,
                messages,
                fromContact,
                toContact,
                prefManager,
                strReq,
                this
        );
        viewHolder.listView.setAdapter(messageAdapter);
        // Page 1 jumps to the last row. For a later page the selection is newIndex - lastIndex -
        // 1: a list growing from 20 to 40 rows selects row 19.
        if (currentPage == 1) {
            scrollMyListViewToBottom(false);
        } else {
            viewHolder.listView.setSelection(newIndex - lastIndex - 1);
        }
        // Clearing the flag re-arms the scroll listener for the next page.
        isLoading = false;
    }

    private void getMessages() {
        if (Utility.isOnline(getActivity())) {
            getMessagesOnline();
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * GETs page currentPage + 1 with the conversation fields in the query string and the bearer
     * token in the headers. Starting from 0 this asks for page 1; after a reply with current_page
     * 1 and last_page 3, reaching the top asks for page 2. The admin URL carries only the
     * recipient fields.
     */
    public void getMessagesOnline() {
        isLoading = true;
        String URL = adminFlag == 1 ?
                Utility.URL_APP_ADMIN_GET_MESSAGE +
                        "?" + TAG_TO_TYPE + "=" + to_type +
                        "&" + TAG_TO_VIEW_UID + "=" + to_view_uid +
                        "&page=" + (currentPage + 1) :
                Utility.URL_APP_USER_MESSAGE_SHOW +
                        "?" + TAG_FROM_TYPE + "=" + from_type +
                        "&" + TAG_FROM_VIEW_UID + "=" + from_view_uid +
                        "&" + TAG_TO_TYPE + "=" + to_type +
                        "&" + TAG_TO_VIEW_UID + "=" + to_view_uid +
                        "&page=" + (currentPage + 1);
        strReq = new StringRequest(
                Request.Method.GET,
                URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, String.format(
                                "[%s][%s] %s",
                                TAG_GET_MESSAGES,
                                Utility.TAG_LOG_RESPONSE,
                                response
                        ));
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // A true value means success; with data present the reply goes through
                            // the paginated path of loadMessages.
                            boolean error = jsonObject.getBoolean(Utility.TAG_SUCCESS);
                            if (error) {
                                // Data
                                if (!jsonObject.isNull(Utility.TAG_DATA)) {
                                    JSONObject jData = jsonObject.getJSONObject(Utility.TAG_DATA);
                                    loadMessages(jData, true);
                                };
                            } else {
                                // Error
                                String errorMessage = jsonObject.getString(Utility.TAG_ERROR_MESSAGE);
                                Log.e(TAG, String.format(
                                        "[%s][%s] %s",
                                        TAG_GET_MESSAGES,
                                        Utility.TAG_LOG_ERROR,
                                        errorMessage
                                ));
                                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged here, with no toast.
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    String jsonError = new String(networkResponse.data);
                    Log.i(TAG, jsonError);
                }
            }
        }){
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                headers.put("Accept-Language", prefManager.getLanguage());
                return headers;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_GET_MESSAGES);
    }

    /**
     * Runs the same checks as the attach flow before the image upload: a connection, a live
     * activity, a non-null URI and storage access. When access is absent it is requested, and the
     * cropped URI is not stored in selectedFileUri.
     */
    private void uploadImage(Uri selectedFileUri) {
        if (Utility.isOnline(getActivity())) {
            if (getActivity() != null) {
                if (selectedFileUri != null) {
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(
                                getActivity(),
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                Utility.REQUEST_PERMISSION_READ_EXTERNAL_STORAGE
                        );
                    } else {
                        try {
                            uploadImageDialog(selectedFileUri);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(
                                    getContext(),
                                    getString(R.string.message_conversation_attach_error_cannot_access),
                                    Toast.LENGTH_SHORT
                            ).show();
                        }
                    }
                }
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows pDialog with the upload text and hands the upload to a new thread; uploadImageToServer
     * hides the dialog on each exit path.
     */
    private void uploadImageDialog(Uri selectedFileUri) {
        pDialog.setMessage(getResources().getString(R.string.upload_image));
        showDialog();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                uploadImageToServer(selectedFileUri);
            }
        });
        thread.start();
    }

    /**
     * Worker-thread image upload. It accepts only png, jpg or jpeg, caps the size at 2 MB, and
     * posts a multipart body with the image part and the recipient fields, adding the sender
     * fields outside admin mode and authenticating with a bearer header. A success reply rebuilds
     * the list through loadMessages on the UI thread. Returns -1 on every path.
     */
    public int uploadImageToServer(Uri selectedFilePath) {
        // Supported type
        ArrayList<String> stringArrayList = new ArrayList<>();
        // A fixed list, independent of the supportedTypes received from the server for
        // attachments.
        stringArrayList.add("png");
        stringArrayList.add("jpg");
        stringArrayList.add("jpeg");

        String selectedFilePathString = selectedFilePath.toString();
        // file type
        String mimeType = Utility.getMimeType(getContext(), selectedFilePath);
        // File type not supported
        if (!stringArrayList.contains(mimeType)) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(
                                getActivity(),
                                getString(R.string.message_conversation_attach_error_not_supported),
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                });
            }
            hideDialog();
            return -1;
        }
        // file name
        String [] strings = selectedFilePathString.split("/");
        // Same naming rule as file uploads: a last URI segment of 42 with a type value of jpg
        // becomes 42.jpg.
        String fileName = strings[strings.length - 1];
        // Append the type as extension when the name has none
        if (!fileName.contains(".")) {
            fileName = fileName + "." + mimeType;
        }
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        String boundary = "*****";
        int maxFileSizeInMb = 2;
        // 2 * 1024 * 1024 = 2097152 bytes; the same figure bounds readAllWithin and the size check
        // below.
        int maxBufferSize = maxFileSizeInMb * 1024 * 1024;
        try {
            InputStream fileInputStream = getContext().getContentResolver().openInputStream(selectedFilePath);
            // String URL
            URL url = adminFlag == 1 ?
                    new URL(Utility.URL_APP_ADMIN_SEND_IMAGE) :
                    new URL(Utility.URL_APP_USER_MESSAGE_IMAGE_SEND);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");

            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("ENCTYPE", "multipart/form-data");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            conn.setRequestProperty("image", fileName);
            // Headers
            conn.setRequestProperty("Accept", "application/json");
            // Authentication here is a bearer header, and no token field goes in the body.
            conn.setRequestProperty("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
            conn.setRequestProperty("Accept-Language", prefManager.getLanguage());

            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

            dos.writeBytes(twoHyphens + boundary + lineEnd);
            dos.writeBytes("Content-Disposition: form-data; name=\"image\";filename=\""
                    + fileName + "\"" + lineEnd);
            dos.writeBytes(lineEnd);

            // Available
            fileInputStream = readAllWithin(fileInputStream, maxBufferSize);
            // Measured the same way as in the file upload: available() on the in-memory copy is
            // the byte count, and it is above 2097152 only when the image exceeds the limit.
            int bufferAvailable = fileInputStream.available();
            if (bufferAvailable <= maxBufferSize) {
                // create a buffer of maximum size
                int bufferSize = Math.min(bufferAvailable, maxBufferSize);
                byte[] buffer = new byte[bufferSize];

                // read file and write it into form...
                int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                while (bytesRead > 0) {
                    dos.write(buffer, 0, bytesRead);
                    bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }

                // Close the stream for uploaded_file
                dos.writeBytes(lineEnd);

                String formBoundary = twoHyphens + boundary + lineEnd;
                // Other params
                Utility.putParams(dos, lineEnd, formBoundary, TAG_TO_TYPE, String.valueOf(to_type));
                Utility.putParams(dos, lineEnd, formBoundary, TAG_TO_VIEW_UID, to_view_uid);
                // Admin uploads identify only the recipient; the sender fields are added for every
                // other adminFlag value.
                if (adminFlag != 1) {
                    // Not admin
                    Utility.putParams(dos, lineEnd, formBoundary, TAG_FROM_TYPE, String.valueOf(from_type));
                    Utility.putParams(dos, lineEnd, formBoundary, TAG_FROM_VIEW_UID, from_view_uid);
                }
                // Close params request
                dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

                // Response from the server
                conn.getInputStream();
                // The reply bytes are appended one at a time, each cast straight to a char.
                InputStream is = conn.getInputStream();
                StringBuffer sb= new StringBuffer();
                int ch;
                while((ch = is.read()) != -1){
                    sb.append((char)ch);
                }
                String response = sb.toString();
                Log.d(TAG, String.format(
                        "[%s][%s] %s",
                        TAG_UPLOAD_IMAGE_ADMIN,
                        Utility.TAG_LOG_RESPONSE,
                        response
                ));

                // close the streams //
                fileInputStream.close();
                dos.flush();
                dos.close();

                if (getActivity() != null) {
                    try {
                        Log.d(TAG, String.format(
                                "[%s][%s] %s",
                                TAG_UPLOAD_IMAGE_ADMIN,
                                Utility.TAG_LOG_RESPONSE,
                                response
                        ));
                        JSONObject jsonObject = new JSONObject(response);

                        // An absent success key counts as false, and the dialog then stays up
                        // until the final hideDialog below.
                        boolean error = jsonObject.isNull(Utility.TAG_SUCCESS) ? false : jsonObject.getBoolean(Utility.TAG_SUCCESS);
                        if (error) {
                            hideDialog();
                            if (!jsonObject.isNull(Utility.TAG_DATA)) {
                                final JSONObject jMessage = jsonObject.getJSONObject(Utility.TAG_DATA);
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // reset the page number
                                            currentPage = 0;
                                            // With a result block in the reply, the paginated path
                                            // reads current_page from it, and page 1 replaces the
                                            // list and scrolls to the bottom.
                                            loadMessages(jMessage, true);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // The toast quotes the fixed 2 MB limit.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(
                                    getActivity(),
                                    String.format(
                                            Locale.getDefault(),
                                            getString(R.string.message_conversation_attach_error_max_size),
                                            maxFileSizeInMb
                                    ),
                                    Toast.LENGTH_SHORT
                            ).show();
                        }
                    });
                }
            }
        } catch (MalformedURLException ex) {
            hideDialog();
            ex.printStackTrace();
            Log.e(TAG, "error: " + ex.getMessage(), ex);
        } catch (Exception e) {
            hideDialog();
            e.printStackTrace();
            Log.e(TAG, "Exception : " + e.getMessage(), e);
        }
        hideDialog();
        return -1;
    }

    /**
     * Selects the adapter's last row; before the first loadMessages there is no adapter and
     * nothing happens.
     */
    private void scrollMyListViewToBottom(Boolean smooth) {
        if (messageAdapter != null) {
            viewHolder.listView.setSelection(messageAdapter.getCount() - 1);
        }
    }

    /**
     * Reloads from the first page: with currentPage at 0 the next request asks for page 1, which
     * loadMessages treats as a fresh list.
     */
    public void refreshMessage() {
        // Reset the page counter
        currentPage = 0;
        getMessages();
    }

    @Override
    public void onStop() {
        // Only the request held in strReq is cancelled; each request method overwrites that field,
        // so earlier queued requests and upload threads keep running.
        if (strReq != null) strReq.cancel();
        super.onStop();
    }

    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Re-arms the initial fetch for the next onCreateView of this fragment instance.
        isFirst = true;
    }

    /**
     * Deletes a message by its view uid. It needs a connection and a logged-in user, and admins
     * get a not-owner toast instead. The context is cast to Activity to skip removal while the
     * activity is finishing, so this must be called while the fragment is attached.
     */
    public void removeMessage(String view_uid) {
        if (Utility.isOnline(getActivity())) {
            if (prefManager.isLoggedIn()) {
                if (adminFlag == 1) {
                    Toast.makeText(getContext(), R.string.not_owner, Toast.LENGTH_SHORT).show();
                } else {
                    if (!((Activity) getContext()).isFinishing()) removeMessageOnline(view_uid);
                }
            } else {
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * POSTs the message uid with token, language and both sides of the conversation. On success
     * the reply's message object goes through the unpaged path of loadMessages, which applies here
     * because removeMessage stops admins first.
     */
    private void removeMessageOnline(String view_uid) {
        strReq = new StringRequest(
                Request.Method.POST,
                Utility.URL_MESSAGE_REMOVE_MESSAGE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, String.format(
                                "[%s][%s] %s",
                                TAG_REMOVE_MESSAGE,
                                Utility.TAG_LOG_RESPONSE,
                                response
                        ));
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            if (!jsonObject.getBoolean(Utility.TAG_ERROR)) {
                                if (!jsonObject.isNull(TAG_MESSAGE)) {
                                    // reset the page number
                                    currentPage = 0;
                                    final JSONObject jMessage = jsonObject.getJSONObject(TAG_MESSAGE);
                                    loadMessages(jMessage, false);
                                };
                            } else {
                                // Error
                                String errorMessage = jsonObject.getString(Utility.TAG_ERROR_MESSAGE);
                                Log.e(TAG, String.format(
                                        "[%s][%s] %s",
                                        TAG_REMOVE_MESSAGE,
                                        Utility.TAG_LOG_ERROR,
                                        errorMessage
                                ));
                                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format(
                        "[%s][%s] %s",
                        TAG_REMOVE_MESSAGE,
                        Utility.TAG_LOG_ERROR,
                        error.getMessage()
                ));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(TAG_VIEW_UID, view_uid);
                params.put(TAG_FROM_TYPE, String.valueOf(from_type));
                params.put(TAG_FROM_VIEW_UID, from_view_uid);
                params.put(TAG_TO_TYPE, String.valueOf(to_type));
                params.put(TAG_TO_VIEW_UID, to_view_uid);
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_REMOVE_MESSAGE);
    }

    /**
     * Recipient built by the latest loadMessages; null until the first reply has been applied.
     */
    public Contact getToContact() {
        return toContact;
    }

    public static class ViewHolder {
        public final TextView toolbarText;
        public final EditText inputText;
        public final ImageButton photoButton, attachButton, sendButton;
        public final ListView listView;
        public final LinearLayout attachButtonLayout;

        public ViewHolder(View rootView, Activity activity) {
            // The title view is looked up in the host activity's hierarchy rather than the
            // fragment layout, so the activity must contain toolbar_title.
            toolbarText = (TextView) activity.findViewById(R.id.toolbar_title);
            inputText = (EditText) rootView.findViewById(R.id.msg_input);
            photoButton = (ImageButton) rootView.findViewById(R.id.btn_photo);
            attachButton = (ImageButton) rootView.findViewById(R.id.btn_attach);
            sendButton = (ImageButton) rootView.findViewById(R.id.btn_send);
            listView = (ListView) rootView.findViewById(R.id.list);
            attachButtonLayout = (LinearLayout) rootView.findViewById(R.id.btn_attach_layout);
        }
    }
}
