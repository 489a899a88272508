// Stand-in for the app's unreachable service: one parsed request of the stub server for runs and tests.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The a= and the parameters of a request: the query string, then the form body
 * (x-www-form-urlencoded or multipart/form-data, UTF-8). File parts go to files and fileNames.
 */
final class Req {

    final Map<String, String> params = new HashMap<String, String>();
    final Map<String, byte[]> files = new HashMap<String, byte[]>();
    final Map<String, String> fileNames = new HashMap<String, String>();
    String a = "";

    private Req() {
    }

    static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.form(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(ex.getRequestBody());
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            int at = type.indexOf("boundary=");
            if (at >= 0) {
                String boundary = type.substring(at + 9).trim();
                if (boundary.startsWith("\"")) {
                    boundary = boundary.substring(1, boundary.length() - 1);
                }
                r.multipart(body, boundary);
            }
        } else if (body.length > 0) {
            r.form(new String(body, StandardCharsets.UTF_8));
        }
        String query = ex.getRequestURI().getRawQuery();
        Map<String, String> queryOnly = new Req().form(query).params;
        r.a = queryOnly.containsKey("a") ? queryOnly.get("a") : r.p("a");
        return r;
    }

    /** The parameter, "" when absent. */
    String p(String key) {
        String v = params.get(key);
        return v == null ? "" : v;
    }

    int i(String key, int def) {
        try {
            return Integer.parseInt(p(key).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    long l(String key, long def) {
        try {
            return Long.parseLong(p(key).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private Req form(String text) {
        if (text == null || text.isEmpty()) {
            return this;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(key), decode(value));
        }
        return this;
    }

    private void multipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.UTF_8);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int partStart = pos + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break;
            }
            partStart += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), partStart);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
            int contentStart = headerEnd + 4;
            int contentEnd = next - 2; // CRLF before the next delimiter
            byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
            System.arraycopy(body, contentStart, content, 0, content.length);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (name != null) {
                if (fileName != null) {
                    files.put(name, content);
                    fileNames.put(name, fileName);
                } else {
                    params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String name) {
        String key = " " + name + "=\"";
        int at = headers.indexOf(key);
        if (at < 0) {
            key = ";" + name + "=\"";
            at = headers.indexOf(key);
        }
        if (at < 0) {
            return null;
        }
        int end = headers.indexOf('"', at + key.length());
        return end < 0 ? null : headers.substring(at + key.length(), end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
