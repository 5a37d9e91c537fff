/*
 * Lets a web page pick a gallery image and upload it, then hands the server's reply back to that
 * page. The caller first calls open, which stores the upload URL and launches the image picker.
 * The picked Uri then goes to onFileSelected, which turns it into a File and an extension, shows a
 * modal dialog and calls uploadFile. uploadFile POSTs the file as Base64 form data on the shared
 * NetworkManager queue. On success the dialog closes, the reply text goes to a JavaScript callback
 * in the current WebView and the URL is cleared; on failure the dialog closes and a toast appears.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FileChooser {

    /**
     * Single shared instance, created lazily by getInstance and reused afterwards.
     */
    private static FileChooser instance;
    /**
     * Static and overwritten by every getInstance call, so the content resolver, dialog, toast and
     * UI-thread posting all use the most recent caller's Activity.
     */
    private static Activity activity;
    private WebView webView;
    /**
     * Upload endpoint set by open and read when uploadFile builds its request; a successful reply
     * clears it, a failed one leaves it set.
     */
    private String url;
    /**
     * Replaced on each onFileSelected call and dismissed by whichever response handler runs.
     */
    private Dialog dialog;

    private FileChooser(Activity ctx) {
        activity = ctx;
    }

    /**
     * activity and webView are replaced on every call, so the result goes to the caller's current
     * WebView.
     */
    public static final FileChooser getInstance(Activity ctx, WebView wv) {
        activity = ctx;
        if (instance == null) {
            instance = new FileChooser(ctx);
        }
        instance.webView = wv;
        return instance;
    }

    private void uploadFile(File file, String type) {

        String data;
        // A path whose text begins with an http or https scheme is sent as that text; any other
        // path is read from disk and Base64-encoded.
        if( file.toString().startsWith("https:")
                || file.toString().startsWith("http:") ) {
            data = file.toString();
        } else {
            data = encodeFileToBase64(file);
        }

        // The request captures url at build time, so a later open or clearUrl does not change
        // where this upload goes.
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {

                        handleResponse((String) response);
                    }

                    public void handleResponse(final String response) {

                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // WebView script calls are posted to the UI thread through the shared
                        // Activity.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // JSONObject.quote turns the reply into a quoted, escaped
                                // JavaScript string literal, so a reply of a"b is passed as
                                // "a\"b".
                                webView.evaluateJavascript(
                                        "byapps_fileChooser_callback(" + JSONObject.quote(response) + ")", null);
                            }
                        });

                        // Runs right after the script is posted, so another upload needs a fresh
                        // call to open.
                        clearUrl();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(activity, activity.getString(StringResources.uploadFailed), Toast.LENGTH_LONG).show();
                    }
                }) {

            @Override
            public Map getHeaders() {

                Map headerParams = new HashMap();
                // The getParams map is sent as the form body, and this header declares that
                // encoding.
                headerParams.put("Content-Type", "application/x-www-form-urlencoded");
                return headerParams;
            }

            @Override
            protected Map getParams() {

                // type carries the extension from getFileExtension, data carries the Base64 text
                // or the URL text, and a fixed core version field is added.
                Map params = new HashMap();
                params.put("type", type);
                params.put("data", data);
                params.put("byapps_core_ver", "6.0.22");

                return params;
            }
        };
        // Queued asynchronously, so uploadFile returns before any reply and the dialog stays up
        // until a handler dismisses it.
        NetworkManager.getInstance(activity).getRequestQueue().add(request);
    }

    // Resolves the URI to a file path through the MediaStore "_data" column.
    private File getFileFromUri(Uri uri) {

        String fullFilePath = "";
        // A colon in the path is read as a document id such as image:42; the part after the colon,
        // 42, becomes the MediaStore _ID to look up.
        if( uri.getPath().contains(":") ) {

            String wholeId = DocumentsContract.getDocumentId(uri);
            String id = wholeId.split(":")[1];
            String[] column = { MediaStore.Images.Media.DATA };
            String whereClause = MediaStore.Images.Media._ID + "=?";

            Cursor cursor = activity.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, whereClause, new String[]{id}, null);
            int columnIndex = cursor.getColumnIndex(column[0]);
            // With no matching row the path stays empty and the method returns new File("").
            if( cursor.moveToFirst() ) {
                fullFilePath = cursor.getString(columnIndex);
            }
            cursor.close();

        } else {

            String[] column = new String[] { MediaStore.Images.Media.DATA };
            // A content Uri is queried directly for its data column, while any other scheme, such
            // as file, uses the Uri path as is.
            if (uri.getScheme().equalsIgnoreCase("content")) {
                Cursor cursor = activity.getContentResolver().query(uri, column, null, null, null);
                if( cursor.moveToFirst()) {
                    fullFilePath = cursor.getString(cursor.getColumnIndex(column[0]));
                }
            } else {
                fullFilePath = uri.getPath();
            }
        }

        return new File(fullFilePath);
    }

    // Sets the upload target and opens the gallery; the pick comes back as request 10002.
    public final void open(String uploadUrl) {
        url = uploadUrl;
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 10002);
    }

    public final void clearUrl() {
        url = null;
    }

    // Returns null when the streams cannot be closed, e.g. when the file could not be opened.
    public String encodeFileToBase64(File file) {

        // Stays an empty string if reading throws an IOException but both streams still close.
        String encodedFile = new String();
        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;

        try {
            fis = new FileInputStream(file);

            bos = new ByteArrayOutputStream();
            int b;
            byte[] buffer = new byte[1024];

            // Copies in chunks of up to 1024 bytes; b is the count actually read, and -1 marks end
            // of file.
            while ((b = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, b);
            }

            byte[] fileBytes = bos.toByteArray();
            // NO_WRAP keeps the output on one line with no newlines, so the bytes 01 02 03 encode
            // as AQID.
            encodedFile = new String(android.util.Base64.encodeToString(fileBytes, android.util.Base64.NO_WRAP));

        } catch( IOException e ) {
            e.printStackTrace();
        } finally {
            try {
                fis.close();
                bos.close();
            } catch( Exception e ) {
                e.printStackTrace();
                return null;
            }
        }
        return encodedFile;
    }

    public String getFileExtension(Uri uri) {

        ContentResolver resolver = activity.getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();

        // The extension is looked up from the resolver's MIME type, so image/png gives png.
        String ext = mime.getExtensionFromMimeType(resolver.getType(uri));
        // With no known MIME type the extension comes from the name. "jpeg" is reported as "jpg".
        if( ext == null ) ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        if( ext.equals("jpeg") ) ext = "jpg";

        return ext;
    }

    public final void onFileSelected(Uri uri) {

        // A null Uri returns before any dialog or upload.
        if( uri == null ) return;
        File file = getFileFromUri(uri);
        String ext = getFileExtension(uri);

        // The dialog is shown before the upload starts and stays open until the success or error
        // handler dismisses it.
        dialog = new Dialog(activity, ThemeIds.themeStyleId);
        View dialogLayout = LayoutInflater.from(activity).inflate(LayoutResources.uploadDialog, null);
        dialog.setContentView(dialogLayout);
        dialog.show();

        uploadFile(file, ext);
    }
}
