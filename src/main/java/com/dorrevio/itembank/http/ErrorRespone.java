/*
 * Carries a server's resultCode and result text as a Volley error, so an answer of the wrong shape
 * can reach an error listener. fromJson builds it from a parsed object, and the nested Adapter
 * lets Gson read and write it as {resultCode, result}, reading through fromJson.
 */
package com.dorrevio.itembank.http;

import com.android.volley.VolleyError;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * A server answer {resultCode, result} delivered as an error, or read directly as a response.
 * Gson cannot reflect a Throwable's fields, so it is read and written by its own adapter.
 */
@JsonAdapter(ErrorRespone.Adapter.class)
public class ErrorRespone extends VolleyError {

    private int resultCode;
    /**
     * Never null: the constructor turns a null result into "", though the Throwable message set by
     * super keeps the null.
     */
    private String result = "";

    public ErrorRespone(int resultCode, String result) {
        super(result);
        this.resultCode = resultCode;
        this.result = result == null ? "" : result;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResult() {
        return result;
    }

    /**
     * Reads {resultCode|resultcode, result} from a parsed answer; a non-string result is kept as
     * its JSON text.
     */
    static ErrorRespone fromJson(JsonObject object) {
        int code = 0;
        // The camelCase key wins when both are present; the lowercase one is read only if
        // "resultCode" is absent.
        JsonElement codeElement = object.has("resultCode") ? object.get("resultCode") : object.get("resultcode");
        if (codeElement != null && codeElement.isJsonPrimitive()) {
            try {
                // A primitive that is not a number, such as "abc" or true, throws
                // NumberFormatException and leaves code 0, the same as a missing key.
                code = codeElement.getAsInt();
            } catch (NumberFormatException e) {
                code = 0;
            }
        }
        String message = "";
        JsonElement resultElement = object.get("result");
        if (resultElement != null && !resultElement.isJsonNull()) {
            // Example: {"resultcode":500,"result":{"msg":"x"}} gives code 500 and message
            // {"msg":"x"}; a null or absent result gives "".
            message = resultElement.isJsonPrimitive() ? resultElement.getAsString() : resultElement.toString();
        }
        return new ErrorRespone(code, message);
    }

    public static class Adapter extends TypeAdapter<ErrorRespone> {

        @Override
        public void write(JsonWriter out, ErrorRespone value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            out.beginObject();
            // Always written with the camelCase key, so a lowercase key on input is not kept on
            // output.
            out.name("resultCode").value(value.getResultCode());
            out.name("result").value(value.getResult());
            out.endObject();
        }

        @Override
        public ErrorRespone read(JsonReader in) throws IOException {
            JsonElement element = JsonParser.parseReader(in);
            // A JSON null or a non-object such as an array reads as null rather than throwing.
            if (element == null || !element.isJsonObject()) {
                return null;
            }
            return ErrorRespone.fromJson(element.getAsJsonObject());
        }
    }
}
