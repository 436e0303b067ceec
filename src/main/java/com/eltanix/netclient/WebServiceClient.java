/*
 * Fetches news, stock and weather text from a remote HTTP service and uploads a local file to it
 * as a multipart POST, all through static methods sharing cached state. Each lookup builds a query
 * string from a device-id prefix, the device's Wi-Fi MAC and one parameter, passes it through
 * RSAUtils.encodeByPublicKey, then hands the URI to getContent. getContent resolves the service
 * host once, caches the InetAddress in a static field, and issues a GET to the IP address with a
 * retry handler. postContent streams an ArgBuilder part header, the file bytes and a boundary line
 * as one request body, tagged with projectName and appID.
 */
package com.eltanix.netclient;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.eltanix.nlu.HybridSR;
import com.eltanix.nlu.sr.SharedConstants;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class WebServiceClient {
    /**
     * Base URI for the lookups; each getter appends a path and an args query parameter to it.
     */
    private static String dataSourceServer = "http://api.vendor.example/QianYuSrv/";
    private static String uploadServer = "http://api.vendor.example/QianYuSrv/uploader?aaa=1";
    /**
     * Cached only once a real MAC has been read; fallback values are never stored here, so later
     * calls retry the lookup.
     */
    private static String mac;
    /**
     * Query-string prefix that ends in "device_id=", so the MAC is appended straight after it.
     */
    private static String id =  "apikey=YOUR_API_KEY&device_id=";
    /**
     * Resolved once by getContent and reused for every later GET; while it stays null, each call
     * tries resolving again.
     */
    private static InetAddress address;

    /**
     * Sent as the projectName header on uploads; appID below fills the aId field of the upload
     * part header.
     */
    private static String projectName = SharedConstants.VALUE_PARAM_ELTANIX_APP_ID;
    private static String appID = SharedConstants.VALUE_PARAM_ELTANIX_APP_ID;

    /**
     * Null or empty values are ignored, so the current name is kept.
     */
    public static void setProjectName(final String projectName) {
        if (projectName == null || projectName.isEmpty()) {
            return;
        }
        WebServiceClient.projectName = projectName;
    }

    public static void setAPPID(final String appID) {
        if (appID == null || appID.isEmpty()) {
            return;
        }
        WebServiceClient.appID = appID;
    }

    /**
     * Returns the cached MAC if present; otherwise walks HybridSR.context, WifiManager and
     * WifiInfo, returning the fixed fallback string at the first null or on any Throwable.
     */
    public static String getMac() {
        if (mac != null) {
            return mac;
        }
        try {
            if (HybridSR.context == null) {
                return "00:11:22:33:44:55";
            }
            WifiManager wifi = (WifiManager) HybridSR.context.getSystemService(Context.WIFI_SERVICE);
            if (wifi == null) {
                return "00:11:22:33:44:55";
            }
            WifiInfo info = wifi.getConnectionInfo();
            if (info == null) {
                return "00:11:22:33:44:55";
            }
            String mac = info.getMacAddress();
            if (mac == null) {
                return "00:11:22:33:44:55";
            }
            WebServiceClient.mac = mac;

            return WebServiceClient.mac;
        } catch (Throwable e) {
            return "00:11:22:33:44:55";
        }

    }
    /**
     * Returns getContent's pair, or null if encoding or the request throws; the title is a fixed
     * literal, so it skips escape.
     */
    public static String[] getNews(final int timeout, final int sessionID) {
        String args =  id+getMac()+"&title="+ "热门新闻";
        try {
            // The plain args string is replaced by the encoded result, which becomes the value of
            // the args query parameter.
            args = RSAUtils.encodeByPublicKey("MIGfMA0GCStNIPz1KUUWJGHKK9VULGCKeKQToGSBTZJUPknxCroqrVxQIVhXJYJPTjWdBYnabNPL6o1vq2hHagEb5XyTsTkcTDC8eFtsivyS+byi0BBar8AQBblbUvRBksbQNfhh1d6uJz6OxDZ3l6i3MzeJzqR8V79jNieEh8iNobCfUMwiJc/0d09fyWxFmCgEBwxaQXCUxRe/9SJRZYTQ", args);
            return getContent(dataSourceServer + "news?args=" + args, timeout, sessionID);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The stock name goes through escape, so a name containing & or = stays inside the name
     * parameter before encoding.
     */
    public static String[] getStockInfo(final String name, final int timeout, final int sessionID) {
        String args = id +getMac()+"&name="+ escape(name);
        try {
            args = RSAUtils.encodeByPublicKey("MIGfMA0GCStNIPz1KUUWJGHKK9VULGCKeKQToGSBTZJUPknxCroqrVxQIVhXJYJPTjWdBYnabNPL6o1vq2hHagEb5XyTsTkcTDC8eFtsivyS+byi0BBar8AQBblbUvRBksbQNfhh1d6uJz6OxDZ3l6i3MzeJzqR8V79jNieEh8iNobCfUMwiJc/0d09fyWxFmCgEBwxaQXCUxRe/9SJRZYTQ", args);
            return getContent(dataSourceServer + "stock?args=" + args, timeout, sessionID);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same flow as getStockInfo, with the escaped city name in the city parameter and the weather
     * path.
     */
    public static String[] getWeatherInfo(final String cityName, final int timeout, final int sessionID) {
        String args =  id +getMac()+"&city="+ escape(cityName);
        try {
            args = RSAUtils.encodeByPublicKey("MIGfMA0GCStNIPz1KUUWJGHKK9VULGCKeKQToGSBTZJUPknxCroqrVxQIVhXJYJPTjWdBYnabNPL6o1vq2hHagEb5XyTsTkcTDC8eFtsivyS+byi0BBar8AQBblbUvRBksbQNfhh1d6uJz6OxDZ3l6i3MzeJzqR8V79jNieEh8iNobCfUMwiJc/0d09fyWxFmCgEBwxaQXCUxRe/9SJRZYTQ", args);
            return getContent(dataSourceServer + "weather?args=" + args, timeout, sessionID);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Percent-escapes %, & and = in a parameter's value, so it can't split off or override another parameter. */
    private static String escape(final String value) {
        // % is replaced first so the %26 and %3D inserted next are not escaped again; for example
        // "A&B=C" becomes "A%26B%3DC". A null value becomes the text "null" through
        // String.valueOf.
        return String.valueOf(value).replace("%", "%25").replace("&", "%26").replace("=", "%3D");
    }

    /**
     * Returns null only when the host cannot be resolved in time; otherwise returns {body,
     * sessionID}, where body is "" on a non-200 status or any exception, so callers can match
     * replies to sessions.
     */
    private static String[] getContent(final String targetUri, final int timeout, final int sessionID) {
        if (address == null) {
            // Resolve the host on a worker thread, waiting at most five seconds for it
            final Object lock = new Object();
            ThreadPool.run(new Runnable() {
                @Override
                public void run() {
                    try {
                        String domainName = targetUri.substring(7);
                        if(domainName.indexOf("/") > 0) {
                        domainName = domainName.substring(0, domainName.indexOf("/"));
                        }
                        // On UnknownHostException the field stays null; the finally block still
                        // wakes the waiting caller.
                        address = InetAddress.getByName(domainName);
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    } finally {
                        synchronized (lock) {
                            lock.notify();
                        }
                    }
                }
            });
            synchronized (lock) {
                try {
                    // Skips waiting if the worker has already set the address, and otherwise
                    // blocks for at most 5000 ms.
                    if (address == null) lock.wait(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Still null after the wait means resolution failed or timed out, so no request is
            // sent.
            if (address == null) {
                return null;
            }
        }

        // Swaps the host name in the URI for the cached IP literal, so the request needs no
        // further DNS lookup.
        String newUri = targetUri.replace("api.vendor.example", address.getHostAddress());

        String res = "";
        DefaultHttpClient httpClient = new DefaultHttpClient();
        // timeout is in seconds and is split evenly between connect and read; timeout 10 gives 10
        // * 1000 / 2 = 5000 ms for each.
        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeout * 1000 / 2);
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, timeout * 1000 / 2);
        httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1)");
        httpClient.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
        httpClient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
        httpClient.setHttpRequestRetryHandler(requestRetryHandler);
        HttpGet getMethod = new HttpGet(newUri);
        HttpResponse response = null;
        try {
            response = httpClient.execute(getMethod);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // The body is read only on HTTP 200; any other status leaves res as the empty
                // string.
                res = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Shuts down this request's own connection manager, since a new client is built for
            // every call.
            httpClient.getConnectionManager().shutdown();
        }
        // The session id is returned as a string alongside the body so an asynchronous caller can
        // tell which request produced it.
        return new String[]{res, String.valueOf(sessionID)};
    }

    /**
     * Returns true only on an HTTP 200 reply; fails early with false if the api key cannot be
     * encoded or the file cannot be opened.
     */
    public static boolean postContent(final String fileContent) {
        String apiKey = "";
        try {
            // The encoded value includes the current time in milliseconds, so each upload sends a
            // different apikey header.
            apiKey = RSAUtils.encodeByPublicKey("MIGfMA0GCStNIPz1KUUWJGHKK9VULGCKeKQToGSBTZJUPknxCroqrVxQIVhXJYJPTjWdBYnabNPL6o1vq2hHagEb5XyTsTkcTDC8eFtsivyS+byi0BBar8AQBblbUvRBksbQNfhh1d6uJz6OxDZ3l6i3MzeJzqR8V79jNieEh8iNobCfUMwiJc/0d09fyWxFmCgEBwxaQXCUxRe/9SJRZYTQ", "YOUR_API_KEY-" + System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Must equal ArgBuilder's boundary, since the part header and the Content-Type header have
        // to name the same boundary.
        String boundary = "----------V2ymHFg03ehbqgZCaKO6jy";
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(uploadServer);
        httpPost.addHeader("Connection", "Keep-Alive");
        httpPost.addHeader("Content-Type", "multipart/form-data;boundary=" + boundary);
        httpPost.addHeader("apikey", apiKey);
        httpPost.addHeader("projectName", projectName);

        // Body: part header, then the file bytes, then the boundary line
        String args = ArgBuilder.create().setFilename(fileContent).setOpcode("upload_zht_data").setuId(getMac()).setContentId("v1.1.8").setaId(appID).build();
        String tail = "--" + boundary + "\r\n";
        InputStream argsStream = new ByteArrayInputStream(args.getBytes());
        InputStream fis = null;
        try {
            // The file is opened before sending; a missing file returns false without any request.
            fis = new FileInputStream(new File(fileContent));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        InputStream tailStream = new ByteArrayInputStream(tail.getBytes());
        // Chains the part header, the file bytes and the boundary line into one stream, read in
        // that order while the body is sent.
        InputStream in = new SequenceInputStream(argsStream, fis);
        in = new SequenceInputStream(in, tailStream);
        // A length of -1 marks the body length as unknown, since the file size is never measured.
        InputStreamEntity ise = new InputStreamEntity(in, -1);
        httpPost.setEntity(ise);
        HttpResponse response = null;
        try {
            // This client keeps its default retry behaviour; requestRetryHandler is attached only
            // to getContent's client.
            response = httpClient.execute(httpPost);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                return true;
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
            try {
                // fis is non-null here because a failed open has already returned false.
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * Stops once executionCount reaches 3, never retries a failed SSL handshake, and otherwise
     * retries only requests that carry no body.
     */
    private static HttpRequestRetryHandler requestRetryHandler = new HttpRequestRetryHandler() {
        @Override
        public boolean retryRequest(IOException e, int executionCount, HttpContext httpContext) {
            if (executionCount >= 3) {
                return false;
            }
            // A missing response is retried even for requests with a body, as long as fewer than
            // three attempts have run.
            if (e instanceof NoHttpResponseException) {
                return true;
            }
            if (e instanceof SSLHandshakeException) {
                return false;
            }
            HttpRequest request = (HttpRequest) httpContext.getAttribute(ExecutionContext.HTTP_REQUEST);
            // Requests that carry an entity, such as POST, are treated as non-idempotent and are
            // not resent after other IO errors.
            boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
            if (idempotent) {
                return true;
            }
            return false;
        }
    };


    /**
     * Builds the header text of one multipart form-data part, starting with its boundary line, as
     * a fluent builder over seventeen string fields with defaults.
     */
    private static class ArgBuilder {
        private final static String boundary = "----------V2ymHFg03ehbqgZCaKO6jy";
        /**
         * The seventeen %s slots are filled in field order by build; the trailing blank line ends
         * the part header so the file bytes follow it directly.
         */
        private final static String format = "--" + boundary + "\r\n" +
                "Content-Disposition: form-data;" +
                "name=\"%s\";" +
                "opcode=\"%s\";" +
                "sessionid=\"%s\";" +
                "filename=\"%s\";" +
                "type=\"%s\";" +
                "time=\"%s\";" +
                "reqid=\"%s\";" +
                "latitude=\"%s\";" +
                "location=\"%s\";" +
                "language=\"%s\";" +
                "uId=\"%s\";" +
                "kId=\"%s\";" +
                "aId=\"%s\";" +
                "engineid=\"%s\";" +
                "grammarname=\"%s\";" +
                "contentId=\"%s\";" +
                "srsr=\"%s\";\r\n\r\n";


        private String name = "file";
        private String opcode = "upload_audio_file";
        private String sessionid = "1";
        private String filename = "aaa.txt";
        private String type = "audio";
        /**
         * Taken when the builder is created, not when build is called.
         */
        private String time = System.currentTimeMillis() + "";
        private String reqid = "1";
        private String latitude = "0";
        private String location = "0";
        private String language = "chinese";
        private String uId = "1";
        private String kId = "1";
        private String aId = SharedConstants.VALUE_PARAM_ELTANIX_APP_ID;
        private String engineid = "1";
        private String grammarname = "1";
        private String contentId = "1";
        private String srsr = "1";


        public static ArgBuilder create() {
            return new ArgBuilder();
        }

        /**
         * Field values are inserted as they are, inside double quotes, with no escaping.
         */
        public String build() {
            return String.format(format, name, opcode, sessionid, filename, type, time, reqid, latitude, location, language, uId, kId, aId, engineid, grammarname, contentId, srsr);
        }


        /**
         * Each setter replaces one default and returns this, so calls can be chained before build.
         */
        public ArgBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public ArgBuilder setOpcode(String opcode) {
            this.opcode = opcode;
            return this;
        }

        public ArgBuilder setSessionid(String sessionid) {
            this.sessionid = sessionid;
            return this;
        }

        public ArgBuilder setFilename(String filename) {
            this.filename = filename;
            return this;
        }

        public ArgBuilder setType(String type) {
            this.type = type;
            return this;
        }

        public ArgBuilder setReqid(String reqid) {
            this.reqid = reqid;
            return this;
        }

        public ArgBuilder setLatitude(String latitude) {
            this.latitude = latitude;
            return this;
        }

        public ArgBuilder setLocation(String location) {
            this.location = location;
            return this;
        }

        public ArgBuilder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public ArgBuilder setuId(String uId) {
            this.uId = uId;
            return this;
        }

        public ArgBuilder setkId(String kId) {
            this.kId = kId;
            return this;
        }

        public ArgBuilder setaId(String aId) {
            this.aId = aId;
            return this;
        }

        public ArgBuilder setEngineid(String engineid) {
            this.engineid = engineid;
            return this;
        }

        public ArgBuilder setGrammarname(String grammarname) {
            this.grammarname = grammarname;
            return this;
        }

        public ArgBuilder setContentId(String contentId) {
            this.contentId = contentId;
            return this;
        }

        public ArgBuilder setSrsr(String srsr) {
            this.srsr = srsr;
            return this;
        }
    }
}
