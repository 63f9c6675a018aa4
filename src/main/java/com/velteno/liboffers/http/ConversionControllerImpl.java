/*
 * Sends start and store events to the conversion server as JSON over HTTP POST and reports each
 * outcome through a CallbackContainer. Both public methods build a body and share post for the
 * round trip. They then turn the reply into a ConversionResponse or an id, and map every
 * IOException or JSONException to container.fail with the exception's text.
 */
package com.velteno.liboffers.http;

import com.velteno.liboffers.model.CallbackContainer;
import com.velteno.liboffers.model.ConversionResponse;

import org.androidannotations.annotations.EBean;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts events as JSON objects to <server url>/start and <server url>/store and reads a JSON object
 * back. Any answer but HTTP 200, or any I/O or JSON failure (no URL given yet included), leaves the
 * container unsuccessful with the reason.
 */
@EBean
public class ConversionControllerImpl implements ConversionController {

    /**
     * Volatile so a URL set on one thread is seen by a post running on another.
     */
    private volatile String conversionServerUrl;

    @Override
    public void updateConversionServerUrl(String conversionServerUrl) {
        this.conversionServerUrl = conversionServerUrl;
    }

    @Override
    public void postStartEvent(CallbackContainer<ConversionResponse> container, String adId, String appName) {
        try {
            JSONObject body = new JSONObject().put("adId", adId).put("appName", appName);
            JSONObject answer = post("/start", body);
            // The server answers an empty object when no appstore open leads to this install.
            ConversionResponse conversion = null;
            // A reply without sourceId still succeeds, with a null result. optString with a null
            // default leaves imageName and splitGroup null when they are absent.
            if (answer.has("sourceId")) {
                conversion = new ConversionResponse(answer.getString("sourceId"),
                        answer.optString("imageName", null), answer.optString("splitGroup", null));
            }
            container.succeed(conversion);
        } catch (IOException | JSONException e) {
            container.fail(e.toString());
        }
    }

    @Override
    public void postStoreEvent(CallbackContainer<String> container, String adId, String appName, String targetBundleId,
                               String imageName, String splitGroup, String affiliateRedirectUrl) {
        try {
            // put() leaves out null values.
            JSONObject body = new JSONObject().put("adId", adId).put("appName", appName)
                    .put("targetBundleId", targetBundleId).put("imageName", imageName)
                    .put("splitGroup", splitGroup).put("affiliateRedirectUrl", affiliateRedirectUrl);
            // getString throws JSONException when the reply lacks id; the catch below then fails
            // the container.
            container.succeed(post("/store", body).getString("id"));
        } catch (IOException | JSONException e) {
            container.fail(e.toString());
        }
    }

    private JSONObject post(String path, JSONObject body) throws IOException, JSONException {
        // The path is appended to the stored URL as text, so a base ending in '/' yields
        // '//start'.
        HttpURLConnection connection = (HttpURLConnection) new URL(conversionServerUrl + path).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Ten second limits on connecting and on each read make a stalled server surface as an
            // IOException instead of blocking the caller indefinitely.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // getResponseCode sends the request and waits for the reply. Any status but 200,
            // another 2xx included, becomes an IOException naming status and path.
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " from " + path);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Reads the whole body in 1024 byte chunks until end of stream, then decodes it as
            // UTF-8.
            for (int n; (n = in.read(buffer)) != -1; ) {
                answer.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(answer.toString("UTF-8"));
        } finally {
            // Runs on every path, thrown exceptions included.
            connection.disconnect();
        }
    }
}
