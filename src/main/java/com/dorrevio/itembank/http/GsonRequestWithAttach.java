/*
 * Builds a multipart/form-data body by hand for the same POST and answer parsing as GsonRequest.
 * getBody writes every param, then every attached file read fully into memory, each part opened by
 * the boundary line, and ends with the closing boundary. getBodyContentType must announce the same
 * boundary, which is fixed per request when it is constructed.
 */
package com.dorrevio.itembank.http;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * A multipart/form-data POST: the text params plus one file part per attach entry (form field name
 * to local file path).
 */
public class GsonRequestWithAttach<T> extends GsonRequest<T> {

    private static final String LINE_END = "\r\n";

    private final Map<String, String> attach;
    /**
     * Timestamp-based so it differs between requests; it must never occur inside a part, or the
     * server would split the body there.
     */
    private final String boundary = "----ItemBankBoundary" + System.currentTimeMillis();

    public GsonRequestWithAttach(String url, Class<T> clazz, Response.Listener<T> listener,
                                 Response.ErrorListener errorListener, Map<String, String> params,
                                 Map<String, String> attach) {
        super(url, clazz, listener, errorListener, params);
        this.attach = attach;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    write(body, "--" + boundary + LINE_END);
                    write(body, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                    write(body, "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
                    // A null value is sent as an empty part, so the field name still reaches the
                    // server.
                    write(body, (entry.getValue() == null ? "" : entry.getValue()) + LINE_END);
                }
            }
            if (attach != null) {
                for (Map.Entry<String, String> entry : attach.entrySet()) {
                    // Each value is a local path; only its last name segment, e.g. photo.jpg for
                    // /sdcard/a/photo.jpg, is sent as filename.
                    File file = new File(entry.getValue());
                    write(body, "--" + boundary + LINE_END);
                    write(body, "Content-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + file.getName() + "\"" + LINE_END);
                    write(body, "Content-Type: application/octet-stream" + LINE_END + LINE_END);
                    InputStream in = new FileInputStream(file);
                    byte[] buffer = new byte[4096];
                    int length;
                    while ((length = in.read(buffer)) != -1) {
                        body.write(buffer, 0, length);
                    }
                    in.close();
                    write(body, LINE_END);
                }
            }
            // The closing boundary is written even when both maps are null or empty.
            write(body, "--" + boundary + "--" + LINE_END);
        } catch (IOException e) {
            // A missing or unreadable file becomes an AuthFailureError, which Volley reports to
            // the error listener, and no body is returned.
            throw new AuthFailureError("cannot read attachment", e);
        }
        return body.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        // Boundaries, headers and text values are all encoded as UTF-8, matching the charset
        // declared for text parts.
        out.write(text.getBytes("UTF-8"));
    }
}
