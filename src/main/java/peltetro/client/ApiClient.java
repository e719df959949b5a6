/*
 * Turns endpoint calls into OkHttp requests and their answers into Java objects. buildCall builds
 * the URL from basePath, the path and escaped query pairs, merges per-call and default headers,
 * and encodes the body as JSON with the shared Gson instance. execute and executeAsync run the
 * Call; both pass through handleResponse, which reads and closes the body. handleResponse returns
 * deserialised data on 2xx and otherwise throws an ApiException whose message comes from
 * errorMessage. deserialize unwraps an envelope object to its result field before Gson maps it to
 * the requested type.
 */
package peltetro.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.DateTimeParseException;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import peltetro.client.abp.AjaxResponseBase;

/**
 * HTTP client of the PelteTro open API (OkHttp + Gson): base path, default headers, request building,
 * response parsing. A body in the ABP envelope ({"result":...,"success":...,"__abp":true}) is unwrapped
 * to its result; an error body of that shape gives the ApiException its message.
 */
public class ApiClient {

    /**
     * buildUrl puts this directly in front of each path, so it should not end with a slash when
     * paths start with one.
     */
    private String basePath = "http://localhost";
    /**
     * Insertion order is kept, so default headers are applied in the order they were added.
     */
    private final Map<String, String> defaultHeaderMap = new LinkedHashMap<String, String>();
    private OkHttpClient httpClient = new OkHttpClient();
    /**
     * Used both to write request bodies and to read responses, so date-times use the adapter below
     * in both directions.
     */
    private final Gson json;

    public ApiClient() {
        json = new GsonBuilder()
                .registerTypeAdapter(OffsetDateTime.class, new OffsetDateTimeTypeAdapter())
                .create();
    }

    public String getBasePath() {
        return basePath;
    }

    public ApiClient setBasePath(String basePath) {
        this.basePath = basePath;
        return this;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    public Gson getJSON() {
        return json;
    }

    /**
     * Adds a header sent with every request; a null value takes the header off.
     */
    public ApiClient addDefaultHeader(String key, String value) {
        // The key stays in the map with a null value, and buildRequest skips null values.
        defaultHeaderMap.put(key, value);
        return this;
    }

    /**
     * A list [1, 2, 3] becomes "1,2,3"; a date-time becomes its ISO-8601 text with offset.
     */
    public String parameterToString(Object param) {
        if (param == null) {
            return "";
        } else if (param instanceof OffsetDateTime) {
            return ((OffsetDateTime) param).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
        } else if (param instanceof Collection) {
            StringBuilder b = new StringBuilder();
            for (Object o : (Collection<?>) param) {
                if (b.length() > 0)
                    b.append(",");
                b.append(String.valueOf(o));
            }
            return b.toString();
        } else {
            return String.valueOf(param);
        }
    }

    public List<Pair> parameterToPair(String name, Object value) {
        // A collection value or an empty name gives no pair, so nothing is appended to the URL.
        if (name == null || name.isEmpty() || value == null || value instanceof Collection)
            return Collections.emptyList();
        return Collections.singletonList(new Pair(name, parameterToString(value)));
    }

    public static boolean isJsonMime(String mime) {
        // This matches application/json or any type/subtype+json, with optional parameters after a
        // semicolon. "application/json; charset=utf-8" matches, while "text/json" and "text/plain"
        // do not.
        String jsonMime = "(?i)^(application/json|[^;/ \t]+/[^;/ \t]+[+]json)[ \t]*(;.*)?$";
        return mime != null && (mime.matches(jsonMime) || mime.equals("*/*"));
    }

    /**
     * The JSON type when listed, else all of them joined; null for none.
     */
    public String selectHeaderAccept(String[] accepts) {
        // With text/plain, application/json and text/json, only application/json matches, so it
        // alone is sent.
        if (accepts.length == 0)
            return null;
        for (String accept : accepts) {
            if (isJsonMime(accept))
                return accept;
        }
        return String.join(",", accepts);
    }

    /**
     * The JSON type when listed (or none is listed), else the first one.
     */
    public String selectHeaderContentType(String[] contentTypes) {
        // The list is scanned in order, so with application/json-patch+json first, that
        // subtype+json type wins over application/json.
        if (contentTypes.length == 0)
            return "application/json";
        for (String contentType : contentTypes) {
            if (isJsonMime(contentType))
                return contentType;
        }
        return contentTypes[0];
    }

    public String escapeString(String str) {
        try {
            // URLEncoder writes spaces as '+', which is then rewritten to %20, so "a b" becomes
            // "a%20b".
            return URLEncoder.encode(str, "utf8").replaceAll("\\+", "%20");
        } catch (java.io.UnsupportedEncodingException e) {
            return str;
        }
    }

    public Call buildCall(String path, String method, List<Pair> queryParams, List<Pair> collectionQueryParams, Object body,
                          Map<String, String> headerParams, Map<String, Object> formParams, String[] authNames,
                          ApiCallback callback) throws ApiException {
        Request request = buildRequest(path, method, queryParams, collectionQueryParams, body, headerParams, formParams, authNames, callback);
        // The returned Call has not run yet; execute or executeAsync sends it.
        return httpClient.newCall(request);
    }

    public Request buildRequest(String path, String method, List<Pair> queryParams, List<Pair> collectionQueryParams, Object body,
                                Map<String, String> headerParams, Map<String, Object> formParams, String[] authNames,
                                ApiCallback callback) throws ApiException {
        final String url = buildUrl(path, queryParams, collectionQueryParams);
        final Request.Builder reqBuilder;
        try {
            // OkHttp rejects a malformed URL with IllegalArgumentException, and that message is
            // passed on as an ApiException.
            reqBuilder = new Request.Builder().url(url);
        } catch (IllegalArgumentException e) {
            throw new ApiException(e.getMessage());
        }

        // Content-Type is kept out of the headers because OkHttp takes it from the body's media
        // type below.
        String contentType = headerParams.get("Content-Type");
        for (Map.Entry<String, String> param : headerParams.entrySet()) {
            if (param.getValue() != null && !"Content-Type".equals(param.getKey()))
                reqBuilder.header(param.getKey(), param.getValue());
        }
        for (Map.Entry<String, String> header : defaultHeaderMap.entrySet()) {
            // A per-call header wins: a default is only added when the call's map lacks that key,
            // even if the call's value is null.
            if (header.getValue() != null && !headerParams.containsKey(header.getKey()))
                reqBuilder.header(header.getKey(), header.getValue());
        }

        RequestBody reqBody = null;
        // GET and HEAD get no body. For other methods a missing body becomes an empty one, except
        // for DELETE, since OkHttp refuses a POST or PUT without a body.
        if (!("GET".equals(method) || "HEAD".equals(method))) {
            MediaType mediaType = MediaType.parse(contentType == null ? "application/json" : contentType);
            if (body == null) {
                reqBody = "DELETE".equals(method) ? null : RequestBody.create("", mediaType);
            } else if (body instanceof String) {
                reqBody = RequestBody.create((String) body, mediaType);
            } else {
                // Any other object goes through Gson, so a bare new Object() is sent as {}.
                reqBody = RequestBody.create(json.toJson(body), mediaType);
            }
        }
        return reqBuilder.method(method, reqBody).build();
    }

    public String buildUrl(String path, List<Pair> queryParams, List<Pair> collectionQueryParams) {
        final StringBuilder url = new StringBuilder();
        url.append(basePath).append(path);
        // If the path already has a query part, pairs are joined with '&'. Path "/x" with pair
        // k="a b" gives basePath + "/x?k=a%20b".
        String prefix = path.contains("?") ? "&" : "?";
        for (List<Pair> params : new List[] { queryParams, collectionQueryParams }) {
            if (params == null)
                continue;
            for (Pair param : params) {
                url.append(prefix).append(escapeString(param.getName())).append("=").append(escapeString(param.getValue()));
                prefix = "&";
            }
        }
        return url.toString();
    }

    public <T> ApiResponse<T> execute(Call call) throws ApiException {
        return execute(call, null);
    }

    public <T> ApiResponse<T> execute(Call call, Type returnType) throws ApiException {
        try {
            // A network failure becomes an ApiException with code 0; a non-2xx answer comes back
            // as the ApiException thrown by handleResponse.
            Response response = call.execute();
            T data = handleResponse(response, returnType);
            return new ApiResponse<T>(response.code(), response.headers().toMultimap(), data);
        } catch (IOException e) {
            throw new ApiException(e);
        }
    }

    public <T> void executeAsync(Call call, ApiCallback<T> callback) {
        executeAsync(call, null, callback);
    }

    public <T> void executeAsync(Call call, final Type returnType, final ApiCallback<T> callback) {
        // Both callbacks run on OkHttp's dispatcher thread, not the caller's.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // No response exists here, so code 0 and null headers are reported.
                callback.onFailure(new ApiException(e), 0, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                T result;
                try {
                    result = handleResponse(response, returnType);
                } catch (ApiException e) {
                    callback.onFailure(e, response.code(), response.headers().toMultimap());
                    return;
                }
                callback.onSuccess(result, response.code(), response.headers().toMultimap());
            }
        });
    }

    public <T> T handleResponse(Response response, Type returnType) throws ApiException {
        String respBody = null;
        // The body is read fully before the finally block closes the response, so the connection
        // is released even when reading fails.
        try {
            if (response.body() != null)
                respBody = response.body().string();
        } catch (IOException e) {
            throw new ApiException(e);
        } finally {
            response.close();
        }
        if (response.isSuccessful()) {
            // Without a return type, or on 204, the data is null even if a body came back.
            if (returnType == null || response.code() == 204)
                return null;
            return deserialize(respBody, returnType);
        }
        // The exception carries the status, headers and raw body text alongside the chosen
        // message.
        throw new ApiException(errorMessage(response, respBody), response.code(), response.headers().toMultimap(), respBody);
    }

    private String errorMessage(Response response, String respBody) {
        try {
            // A body that is null, not JSON, or not of the error shape leaves this block without a
            // message, and the HTTP reason is used instead.
            AjaxResponseBase abp = json.fromJson(respBody, AjaxResponseBase.class);
            if (abp != null && abp.Error != null && abp.Error.Message != null) {
                if (abp.Error.Details != null && abp.Error.Details.length() > 0)
                    return abp.Error.Message + "\n" + abp.Error.Details;
                return abp.Error.Message;
            }
        } catch (RuntimeException e) {
            // not an ABP error body
        }
        String message = response.message();
        // An empty reason phrase becomes "HTTP " plus the code, for example "HTTP 404".
        return (message == null || message.isEmpty()) ? "HTTP " + response.code() : message;
    }

    @SuppressWarnings("unchecked")
    public <T> T deserialize(String body, Type returnType) throws ApiException {
        // An empty body gives null for any type, including String.
        if (body == null || body.isEmpty())
            return null;
        // Plain text asked for as String comes back unparsed; an envelope is still unwrapped so
        // its result field is returned.
        if (returnType.equals(String.class) && !isAbpEnvelope(body))
            return (T) body;
        try {
            JsonElement element = JsonParser.parseString(body);
            if (element.isJsonObject()) {
                JsonObject o = element.getAsJsonObject();
                // Both the marker key and "result" must be present; any other object is mapped as
                // a whole.
                if (o.has(AjaxResponseBase.SERIALIZED_NAME_ABP) && o.has("result"))
                    element = o.get("result");
            }
            return json.fromJson(element, returnType);
        } catch (RuntimeException e) {
            // Parse and mapping errors become an ApiException with code 0 and the raw body
            // attached.
            throw new ApiException(e.getMessage(), e, 0, null, body);
        }
    }

    private static boolean isAbpEnvelope(String body) {
        try {
            JsonElement element = JsonParser.parseString(body);
            return element.isJsonObject() && element.getAsJsonObject().has(AjaxResponseBase.SERIALIZED_NAME_ABP)
                    && element.getAsJsonObject().has("result");
        } catch (RuntimeException e) {
            // Text that is not JSON counts as no envelope, so deserialize returns it as plain
            // text.
            return false;
        }
    }

    /**
     * ISO-8601 date-times; a time without an offset is taken as UTC.
     */
    public static class OffsetDateTimeTypeAdapter extends TypeAdapter<OffsetDateTime> {
        @Override
        public void write(JsonWriter out, OffsetDateTime date) throws IOException {
            if (date == null)
                out.nullValue();
            else
                out.value(DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(date));
        }

        @Override
        public OffsetDateTime read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            String date = in.nextString();
            try {
                // If neither form parses, the DateTimeParseException from the second parse
                // propagates out of Gson.
                return OffsetDateTime.parse(date, DateTimeFormatter.ISO_OFFSET_DATE_TIME);
            } catch (DateTimeParseException e) {
                return LocalDateTime.parse(date, DateTimeFormatter.ISO_LOCAL_DATE_TIME).atOffset(ZoneOffset.UTC);
            }
        }
    }
}
