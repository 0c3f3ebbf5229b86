/*
 * Every public execute overload ends in the private execute, which fills the slots it lacks with
 * null or -1. There the parameters become form fields, and a request of the chosen method is sent
 * on the one shared HttpClient with a fresh HttpState. The status is then checked, and the reply
 * is copied out, unmarshalled or read as text before the connection is released. Both setters must
 * be called before any request whose reply fails or that names a mapping file.
 */
package com.obrevo.core.cma.rest.impl;

import com.obrevo.core.cma.exception.CmaRuntimeException;
import com.obrevo.core.cma.exception.InvalidTicketException;
import com.obrevo.core.cma.mapping.CmaMappingService;
import com.obrevo.core.cma.mapping.CmaResult;
import com.obrevo.core.cma.mapping.CmaUnmarshaller;
import com.obrevo.core.cma.mapping.handler.SerializableMappingHandler;
import com.obrevo.core.cma.rest.api.NameValuePair;
import com.obrevo.core.cma.rest.api.RestExecuter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Vector;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;

/**
 * Executes the REST requests on commons-httpclient. The mapping file given in the place of the
 * ticket reads the reply into a CmaResult; without one the CmaResult holds the reply body as a
 * String. A failed reply throws the exception that the CmaMappingService names for its status.
 */
public class RestExecuterImpl implements RestExecuter {

    private final HttpClient httpClient;
    /**
     * Turns each non-String parameter value into the text that is sent; its result is cast to
     * String.
     */
    private final SerializableMappingHandler valueConverter = new SerializableMappingHandler();
    /**
     * Asked for the exception class only when a reply's status is outside 2xx.
     */
    private CmaMappingService cmaMappingService;
    /**
     * Used only when a mapping file is passed, and its result is cast to CmaResult.
     */
    private CmaUnmarshaller cmaUnmarshaller;

    public RestExecuterImpl() {
        // The pooled manager lets concurrent calls share the client; the per-host and total limits
        // come from RestExecuter's default constants.
        MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
        HttpConnectionManagerParams params = connectionManager.getParams();
        params.setDefaultMaxConnectionsPerHost(DEFAULT_MAX_HOST_CONNECTIONS);
        params.setMaxTotalConnections(DEFAULT_MAX_TOTAL_CONNECTIONS);
        this.httpClient = new HttpClient(connectionManager);
    }

    public CmaResult execute(HttpMethod method, String endpoint, String ticket, Vector<NameValuePair> params)
            throws InvalidTicketException, CmaRuntimeException, Throwable {
        // No cookies, body or output stream; -1 marks the content length as unused, since there is
        // no body.
        return execute(method, endpoint, ticket, params, null, null, -1, null);
    }

    public CmaResult execute(HttpMethod method, String endpoint, String ticket, Vector<NameValuePair> params, List<Cookie> cookies)
            throws InvalidTicketException, CmaRuntimeException, Throwable {
        return execute(method, endpoint, ticket, params, cookies, null, -1, null);
    }

    @Deprecated
    public CmaResult execute(HttpMethod method, String endpoint, String ticket, Vector<NameValuePair> params, String body)
            throws InvalidTicketException, CmaRuntimeException, Throwable {
        // The length is the UTF-8 byte count, not the character count: "héllo" has 5 characters
        // but 6 bytes. A null body throws NullPointerException here.
        return execute(method, endpoint, ticket, params, body, body.getBytes(StandardCharsets.UTF_8).length);
    }

    @Deprecated
    public CmaResult execute(HttpMethod method, String endpoint, String ticket, Vector<NameValuePair> params, InputStream stream)
            throws InvalidTicketException, CmaRuntimeException, Throwable {
        // CONTENT_LENGTH_AUTO makes the entity buffer the stream to learn its length before
        // sending.
        return execute(method, endpoint, ticket, params, null, stream, InputStreamRequestEntity.CONTENT_LENGTH_AUTO, null);
    }

    public CmaResult execute(HttpMethod method, String endpoint, String ticket, Vector<NameValuePair> params, String body,
            long requestContentLength) throws InvalidTicketException, CmaRuntimeException, Throwable {
        // The body goes out as UTF-8 bytes, so requestContentLength must count those bytes, not
        // characters.
        InputStream stream = new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
        return execute(method, endpoint, ticket, params, null, stream, requestContentLength, null);
    }

    public CmaResult execute(HttpMethod method, String endpoint, String ticket, Vector<NameValuePair> params, InputStream stream,
            long requestContentLength) throws InvalidTicketException, CmaRuntimeException, Throwable {
        return execute(method, endpoint, ticket, params, null, stream, requestContentLength, null);
    }

    public CmaResult execute(HttpMethod method, String endpoint, String ticket, Vector<NameValuePair> params, OutputStream stream)
            throws InvalidTicketException, CmaRuntimeException, Throwable {
        // The reply is copied into the caller's stream, which is flushed but not closed, and the
        // returned CmaResult is built with no arguments.
        return execute(method, endpoint, ticket, params, null, null, -1, stream);
    }

    public CmaResult execute(HttpMethod method, String endpoint, Vector<NameValuePair> params)
            throws InvalidTicketException, CmaRuntimeException, Throwable {
        // The ticketless forms pass null as the mapping file, so the reply comes back as text,
        // which is how StandInTest.signIn reads the login reply.
        return execute(method, endpoint, null, params);
    }

    public CmaResult execute(HttpMethod method, String endpoint, Vector<NameValuePair> params, List<Cookie> cookies)
            throws InvalidTicketException, CmaRuntimeException, Throwable {
        return execute(method, endpoint, null, params, cookies);
    }

    @Deprecated
    public CmaResult execute(HttpMethod method, String endpoint, Vector<NameValuePair> params, String body)
            throws InvalidTicketException, CmaRuntimeException, Throwable {
        return execute(method, endpoint, null, params, body);
    }

    public CmaResult execute(HttpMethod method, String endpoint, Vector<NameValuePair> params, String body, long requestContentLength)
            throws InvalidTicketException, CmaRuntimeException, Throwable {
        return execute(method, endpoint, null, params, body, requestContentLength);
    }

    @Deprecated
    public CmaResult execute(HttpMethod method, String endpoint, Vector<NameValuePair> params, InputStream stream)
            throws InvalidTicketException, CmaRuntimeException, Throwable {
        return execute(method, endpoint, null, params, stream);
    }

    public CmaResult execute(HttpMethod method, String endpoint, Vector<NameValuePair> params, InputStream stream,
            long requestContentLength) throws InvalidTicketException, CmaRuntimeException, Throwable {
        return execute(method, endpoint, null, params, stream, requestContentLength);
    }

    /**
     * Sends the request and reads the reply: into the OutputStream where one is given, else
     * through the mapping file where one is given, else as a String.
     */
    private CmaResult execute(HttpMethod method, String endpoint, String mappingFile, Vector<NameValuePair> params,
            List<Cookie> cookies, InputStream body, long contentLength, OutputStream out) throws Throwable {
        org.apache.commons.httpclient.NameValuePair[] fields = toFields(params);
        HttpMethodBase request;
        if (method == HttpMethod.POST) {
            PostMethod post = new PostMethod(endpoint);
            // With no body, the parameters form a URL-encoded POST body; naming UTF-8 in
            // Content-Type makes httpclient encode the fields in UTF-8 as well.
            if (body == null) {
                post.setRequestHeader("Content-Type", PostMethod.FORM_URL_ENCODED_CONTENT_TYPE + "; charset=UTF-8");
                post.setRequestBody(fields);
            } else {
                // The entity fills the request body, so the parameters move to the query string.
                post.setQueryString(fields);
                post.setRequestEntity(new InputStreamRequestEntity(body, contentLength));
            }
            request = post;
        } else {
            // Any method other than POST or GET is sent as DELETE.
            request = method == HttpMethod.GET ? new GetMethod(endpoint) : new DeleteMethod(endpoint);
            request.setQueryString(fields);
        }
        // A fresh HttpState per call keeps the cookies of one request away from every other
        // request on the shared client.
        HttpState state = new HttpState();
        if (cookies != null) {
            // Supplied cookies are sent under the browser-compatible policy; without cookies the
            // default policy stays in place.
            request.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
            state.addCookies(cookies.toArray(new Cookie[cookies.size()]));
        }
        try {
            int status = httpClient.executeMethod(null, request, state);
            // Any status outside 200-299 fails. A 404 asks getErrorMapping("404"), which in
            // CmaMappingServiceImpl reads error.404, or else error, and the named class is built
            // through its public String constructor with a message such as "HTTP 404: " plus the
            // reply body. If that class cannot be loaded or built, that failure propagates
            // instead.
            if (status < 200 || status >= 300) {
                String exceptionClass = cmaMappingService.getErrorMapping(String.valueOf(status));
                throw (Throwable) Class.forName(exceptionClass).getConstructor(String.class)
                        .newInstance("HTTP " + status + ": " + request.getResponseBodyAsString());
            }
            if (out != null) {
                // If the reply has no body the stream is null, the loop stops at once, and out is
                // only flushed.
                InputStream in = request.getResponseBodyAsStream();
                byte[] buffer = new byte[8192];
                for (int read; in != null && (read = in.read(buffer)) != -1;) {
                    out.write(buffer, 0, read);
                }
                out.flush();
                return new CmaResult();
            }
            if (mappingFile != null) {
                return (CmaResult) cmaUnmarshaller.unmarshal(request.getResponseBodyAsStream(), mappingFile);
            }
            return new CmaResult(null, request.getResponseBodyAsString());
        } finally {
            // Runs on every path, a thrown status exception included, after the reply has been
            // read, and returns the connection to the pool.
            request.releaseConnection();
        }
    }

    private org.apache.commons.httpclient.NameValuePair[] toFields(Vector<NameValuePair> params) {
        // A null parameter list gives an empty field array.
        int size = params == null ? 0 : params.size();
        org.apache.commons.httpclient.NameValuePair[] fields = new org.apache.commons.httpclient.NameValuePair[size];
        for (int i = 0; i < size; i++) {
            Object value = params.get(i).getValue();
            // Strings pass through unchanged; any other value goes through the converter.
            String text = value instanceof String ? (String) value : (String) valueConverter.convertUponGet(value);
            fields[i] = new org.apache.commons.httpclient.NameValuePair(params.get(i).getName(), text);
        }
        return fields;
    }

    // -- Spring Beans -- \\

    public void setCmaMappingService(CmaMappingService cmaMappingService) {
        this.cmaMappingService = cmaMappingService;
    }

    public void setCmaUnmarshaller(CmaUnmarshaller cmaUnmarshaller) {
        this.cmaUnmarshaller = cmaUnmarshaller;
    }
}
