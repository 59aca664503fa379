/*
 * Collects form fields and file parts, then turns them into one request body held in memory. Text
 * pairs sit in an ordered list so a key can repeat, while file parts are keyed by name, so a
 * second file under a key replaces the first. Putting text under a key also clears any file under
 * it, but putting a file leaves text under that key in place. getEntity reads each file stream to
 * its end and closes it, so call it once after adding files.
 */
package com.oblalor.speedgcn.model.httpclient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Request parameters for AsyncHttpClient: text values, lists of values and files (or streams).
 * getParamString() is the URL-encoded form for logs and query strings; getEntity() is the body
 * Volley sends: application/x-www-form-urlencoded, or multipart/form-data once a file has been
 * put. Lists are sent as key[0], key[1], ... like the explicit "userIDs[" + i + "]" keys the
 * callers also use. Null values are left out.
 */
public class RequestParams {

    private static final String UTF8 = "UTF-8";

    /** Text values in insertion order; a key put again is replaced, a key added again repeats. */
    private final List<String[]> textParams = new ArrayList<String[]>();
    /**
     * Insertion-ordered so file parts appear in the body in the order they were put; a key put
     * again keeps its first position but holds the new part.
     */
    private final Map<String, FilePart> fileParams = new LinkedHashMap<String, FilePart>();

    /**
     * One multipart file part, whose stream is read only when getEntity builds the body, not when
     * it is put.
     */
    private static class FilePart {
        final InputStream stream;
        final String name;
        final String contentType;

        FilePart(InputStream stream, String name, String contentType) {
            this.stream = stream;
            this.name = name;
            this.contentType = contentType;
        }
    }

    public RequestParams() {
    }

    /** Sets key to value, replacing earlier values of key. */
    public void put(String key, String value) {
        // A null key or value is dropped without error, so the field simply does not appear in the
        // request.
        if (key == null || value == null) return;
        // remove clears both the text entries and the file part under key, so a text value
        // replaces a file of the same name.
        remove(key);
        textParams.add(new String[]{key, value});
    }

    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, long value) {
        put(key, String.valueOf(value));
    }

    /** Lists and arrays become key[0], key[1], ...; any other object is sent as its text. */
    public void put(String key, Object value) {
        if (key == null || value == null) return;
        // A File goes to the file overload; its checked FileNotFoundException is rethrown
        // unchecked because this overload declares none.
        if (value instanceof File) {
            try {
                put(key, (File) value);
            } catch (FileNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
            return;
        }
        // Clears earlier values of key, including a file part put under it.
        remove(key);
        if (value instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) value) {
                if (item != null) textParams.add(new String[]{key + "[" + i + "]", String.valueOf(item)});
                // The index counts null items too, so a list [a, null, b] sends key[0]=a and
                // key[2]=b.
                i++;
            }
        } else if (value instanceof Object[]) {
            Object[] items = (Object[]) value;
            for (int i = 0; i < items.length; i++) {
                // As with collections, null elements keep their index, so the numbering follows
                // array positions.
                if (items[i] != null) textParams.add(new String[]{key + "[" + i + "]", String.valueOf(items[i])});
            }
        } else {
            textParams.add(new String[]{key, String.valueOf(value)});
        }
    }

    /** Adds one more value for key, keeping the earlier ones. */
    public void add(String key, String value) {
        if (key == null || value == null) return;
        textParams.add(new String[]{key, value});
    }

    public void put(String key, File file) throws FileNotFoundException {
        put(key, file, null);
    }

    public void put(String key, File file, String contentType) throws FileNotFoundException {
        if (key == null || file == null) return;
        // Fails here with the file's path, not later while the body is built; the stream opened
        // next is closed by getEntity.
        if (!file.exists()) throw new FileNotFoundException(file.getPath());
        put(key, new FileInputStream(file), file.getName(), contentType);
    }

    public void put(String key, InputStream stream) {
        put(key, stream, null, null);
    }

    public void put(String key, InputStream stream, String name) {
        put(key, stream, name, null);
    }

    /** A file part read from stream when the body is built; name is the file name sent. */
    public void put(String key, InputStream stream, String name, String contentType) {
        if (key == null || stream == null) return;
        // Defaults: a part without a name is sent as "nofilename", and one without a type as
        // application/octet-stream.
        fileParams.put(key, new FilePart(stream, name != null ? name : "nofilename",
                contentType != null ? contentType : "application/octet-stream"));
    }

    public void remove(String key) {
        // Walks backwards so removing an entry does not shift the entries still to be checked.
        for (int i = textParams.size() - 1; i >= 0; i--) {
            if (textParams.get(i)[0].equals(key)) textParams.remove(i);
        }
        fileParams.remove(key);
    }

    public boolean has(String key) {
        for (String[] p : textParams) {
            if (p[0].equals(key)) return true;
        }
        return fileParams.containsKey(key);
    }

    /** key=value pairs joined by "&", URL-encoded as UTF-8 (files are not included). */
    public String getParamString() {
        StringBuilder sb = new StringBuilder();
        for (String[] p : textParams) {
            if (sb.length() > 0) sb.append('&');
            // Keys are encoded as well as values, so a key such as userIDs[0] goes out as
            // userIDs%5B0%5D.
            sb.append(encode(p[0])).append('=').append(encode(p[1]));
        }
        return sb.toString();
    }

    /** The request body; its content type is the one AsyncHttpClient hands to Volley. */
    public HttpEntity getEntity() {
        // With no files the body is just the param string as UTF-8 bytes.
        if (fileParams.isEmpty()) {
            ByteArrayEntity entity;
            try {
                entity = new ByteArrayEntity(getParamString().getBytes(UTF8));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            entity.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
            return entity;
        }
        // A fresh boundary per body, built from a UUID with its dashes removed, makes a clash with
        // part contents unlikely.
        String boundary = "----SpeedGBoundary" + UUID.randomUUID().toString().replace("-", "");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Text parts come first, then file parts; each opens with --boundary, and a blank line
            // separates its headers from its data.
            for (String[] p : textParams) {
                writeAscii(out, "--" + boundary + "\r\n");
                writeUtf8(out, "Content-Disposition: form-data; name=\"" + p[0] + "\"\r\n");
                writeAscii(out, "Content-Type: text/plain; charset=UTF-8\r\n\r\n");
                writeUtf8(out, p[1]);
                writeAscii(out, "\r\n");
            }
            for (Map.Entry<String, FilePart> e : fileParams.entrySet()) {
                FilePart part = e.getValue();
                writeAscii(out, "--" + boundary + "\r\n");
                writeUtf8(out, "Content-Disposition: form-data; name=\"" + e.getKey()
                        + "\"; filename=\"" + part.name + "\"\r\n");
                writeAscii(out, "Content-Type: " + part.contentType + "\r\n");
                writeAscii(out, "Content-Transfer-Encoding: binary\r\n\r\n");
                byte[] buffer = new byte[8192];
                int n;
                try {
                    // Copies the stream in 8 KB chunks into memory, so the whole file is held in
                    // the body before it is sent.
                    while ((n = part.stream.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    // Closed even when the read fails, so each put stream is released once the
                    // body is built; a failure to close is ignored.
                    try {
                        part.stream.close();
                    } catch (IOException ignored) {
                    }
                }
                writeAscii(out, "\r\n");
            }
            // The final boundary carries a trailing "--" to mark the end of the multipart body.
            writeAscii(out, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            // Writes to the in-memory stream do not fail, so this mostly carries a failed file
            // read, rethrown unchecked.
            throw new IllegalStateException(e);
        }
        ByteArrayEntity entity = new ByteArrayEntity(out.toByteArray());
        entity.setContentType("multipart/form-data; boundary=" + boundary);
        return entity;
    }

    @Override
    public String toString() {
        // For logs: files show as key=FILE(name), and their streams are not read here.
        StringBuilder sb = new StringBuilder(getParamString());
        for (Map.Entry<String, FilePart> e : fileParams.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append("=FILE(").append(e.getValue().name).append(')');
        }
        return sb.toString();
    }

    /**
     * UTF-8 is supported on every Java platform, so the checked exception cannot occur in
     * practice.
     */
    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, UTF8);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) throws IOException {
        out.write(s.getBytes("US-ASCII"));
    }

    private static void writeUtf8(ByteArrayOutputStream out, String s) throws IOException {
        out.write(s.getBytes(UTF8));
    }
}
