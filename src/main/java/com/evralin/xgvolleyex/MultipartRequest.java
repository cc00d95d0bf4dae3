/*
 * Builds a multipart/form-data body in memory from a parameter map and returns the server's answer
 * as a string. getBodyContentType advertises the boundary chosen once per instance. getBody walks
 * the map, writes one part per value through the two part writers, then closes with the final
 * delimiter. parseNetworkResponse decodes the reply bytes and deliverResponse passes the text to
 * the listener. The whole body, file contents included, is held in one byte array.
 */
package com.evralin.xgvolleyex;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A multipart/form-data request: File values become file parts (a collection of files one part
 * each under the same name), null values are left out, anything else a UTF-8 text part.
 */
public class MultipartRequest extends Request<String> {

    private static final String LINE_END = "\r\n";

    private final Response.Listener<String> listener;
    private final HashMap<String, Object> params;
    /**
     * Fixed per instance from the creation time, so the header from getBodyContentType and every
     * delimiter written by getBody always match.
     */
    private final String boundary = "----MultipartBoundary" + System.currentTimeMillis();
    /**
     * When set, replaces Volley's headers outright rather than adding to them; null keeps the
     * defaults.
     */
    private Map<String, String> headers;

    public MultipartRequest(int method, String url, HashMap<String, Object> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
        this.listener = listener;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // A null map still yields a valid body made only of the closing delimiter.
            if (params != null) {
                for (Map.Entry<String, Object> e : params.entrySet()) {
                    Object value = e.getValue();
                    if (value == null)
                        continue;
                    if (value instanceof File) {
                        writeFilePart(out, e.getKey(), (File) value);
                    } else if (value instanceof Collection) {
                        // Each element becomes its own part under the same name: two files under
                        // "pics" give two file parts both named pics, and null elements are
                        // skipped.
                        for (Object item : (Collection<?>) value) {
                            if (item instanceof File)
                                writeFilePart(out, e.getKey(), (File) item);
                            else if (item != null)
                                writeTextPart(out, e.getKey(), String.valueOf(item));
                        }
                    } else {
                        writeTextPart(out, e.getKey(), String.valueOf(value));
                    }
                }
            }
            // The closing delimiter is the boundary with two trailing dashes and must come after
            // every part.
            out.write(("--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
        } catch (IOException e) {
            // getBody only declares AuthFailureError, so failures reading a file are wrapped in
            // it.
            throw new AuthFailureError("multipart body", e);
        }
        return out.toByteArray();
    }

    private void writeTextPart(ByteArrayOutputStream out, String name, String value) throws IOException {
        out.write(("--" + boundary + LINE_END
                + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END
                + "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END).getBytes("UTF-8"));
        out.write(value.getBytes("UTF-8"));
        out.write(LINE_END.getBytes("UTF-8"));
    }

    private void writeFilePart(ByteArrayOutputStream out, String name, File file) throws IOException {
        // A missing file contributes nothing, not even its headers, so that part is simply absent
        // from the body.
        if (!file.exists())
            return;
        out.write(("--" + boundary + LINE_END
                + "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\"" + LINE_END
                + "Content-Type: image/jpeg" + LINE_END + LINE_END).getBytes("UTF-8"));
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read reports the end of the stream.
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
        } finally {
            in.close();
        }
        // The CRLF after the data separates it from the next delimiter.
        out.write(LINE_END.getBytes("UTF-8"));
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String body;
        try {
            // Uses the charset named in the Content-Type header, or UTF-8 when none is named; an
            // unsupported charset falls back to the platform default.
            body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            body = new String(response.data);
        }
        return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener != null)
            listener.onResponse(response);
    }
}
