package com.obrevo.core.cma.rest.api;

import com.obrevo.core.cma.exception.CmaRuntimeException;
import com.obrevo.core.cma.exception.InvalidTicketException;
import com.obrevo.core.cma.mapping.CmaResult;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Vector;

import org.apache.commons.httpclient.Cookie;

public interface RestExecuter {
    /**
     * Limit on pooled connections to one host. RestExecuterImpl applies it to its connection
     * manager.
     */
    public static final int DEFAULT_MAX_HOST_CONNECTIONS = 25;
    /**
     * Limit across all hosts. With 25 per host, 100 allows four hosts at their full per-host limit
     * at once.
     */
    public static final int DEFAULT_MAX_TOTAL_CONNECTIONS = 100;

    public enum HttpMethod {
        /**
         * No PUT. A POST without a body sends the params as a form, while GET and DELETE always
         * put them in the query string.
         */
        GET, POST, DELETE;
    }

    /**
     * Executes a request using the passed in HTTP method, URL endpoint, ticket and the request parameters.
     * @param method the HTTP method
     * @param endpoint the URL endpoint to query
     * @param ticket the mapping file the reply is read through (the ticket travels in params as alf_ticket); null gives the reply body as a String
     * @param params parameters to be added to the URL
     * @return the results wrapped in a CmaResult
     * @throws CmaRuntimeException if there are errors during the process
     * @throws Throwable 
     */
    CmaResult execute(HttpMethod method, String endpoint, String ticket, Vector<NameValuePair> params)
            throws InvalidTicketException, CmaRuntimeException, Throwable;

    /**
     * Executes a request using the passed in HTTP method, URL endpoint, ticket, the request parameters 
     * and the cookies.
     * @param method the HTTP method
     * @param endpoint the URL endpoint to query
     * @param ticket the mapping file the reply is read through (the ticket travels in params as alf_ticket); null gives the reply body as a String
     * @param params parameters to be added to the URL
     * @param cookies Cookies that needs to be added in request
     * @return the results wrapped in a CmaResult
     * @throws CmaRuntimeException if there are errors during the process
     * @throws Throwable 
     */
    CmaResult execute(HttpMethod method, String endpoint, String ticket, Vector<NameValuePair> params, List<Cookie> cookies)
            throws InvalidTicketException, CmaRuntimeException, Throwable;
    
    /**
     * Executes a request using the passed in method, URL endpoint, ticket, the request parameters, 
     * and the body if there is post data.
     * @param method the HTTP method
     * @param endpoint the URL endpoint to query
     * @param ticket the mapping file the reply is read through (the ticket travels in params as alf_ticket); null gives the reply body as a String
     * @param params parameters to be added to the URL
     * @param body Data sent in the request
     * @return the results wrapped in a CmaResult
     * @throws CmaRuntimeException if there are errors during the process
     * @throws Throwable 
     * @deprecated Use execute(HttpMethod method, String endpoint, String ticket, Vector<NameValuePair> params, String body, long requestContentLength)
     * where the method accepts the contentLength for the request
     */
    @Deprecated
    CmaResult execute(HttpMethod method, String endpoint, String ticket, Vector<NameValuePair> params, String body)
            throws InvalidTicketException, CmaRuntimeException, Throwable;
 
    /**
     * @deprecated Use execute(HttpMethod method, String endpoint, String ticket, Vector<NameValuePair> params, InputStream stream, long requestContentLength)
     * where the method accepts the contentLength for the request
     */
    @Deprecated
    CmaResult execute(HttpMethod method, String endpoint, String ticket, Vector<NameValuePair> params, InputStream stream)
            throws InvalidTicketException, CmaRuntimeException, Throwable;

    /**
     * Executes a request using the passed in method, URL endpoint, ticket, the request parameters, 
     * and the body if there is post data.
     * @param method the HTTP method
     * @param endpoint the URL endpoint to query
     * @param ticket the mapping file the reply is read through (the ticket travels in params as alf_ticket); null gives the reply body as a String
     * @param params parameters to be added to the URL
     * @param body Data sent in the request
     * @param requestContentLength content length of the data being sent in POST
     * @return the results wrapped in a CmaResult
     * @throws CmaRuntimeException if there are errors during the process
     * @throws Throwable 
     */
    CmaResult execute(HttpMethod method, String endpoint, String ticket, Vector<NameValuePair> params, String body,
            long requestContentLength) throws InvalidTicketException, CmaRuntimeException, Throwable;
    
    /**
     * Executes a request using the passed in method, URL endpoint, ticket, the request parameters, 
     * and the body if there is post data.
     * @param method the HTTP method
     * @param endpoint the URL endpoint to query
     * @param ticket the mapping file the reply is read through (the ticket travels in params as alf_ticket); null gives the reply body as a String
     * @param params parameters to be added to the URL
     * @param stream
     *            the InputStream containing the body that will be sent in POST
     * @param requestContentLength content length of the data being sent in POST
     * @return the results wrapped in a CmaResult
     * @throws CmaRuntimeException if there are errors during the process
     * @throws Throwable 
     */
    CmaResult execute(HttpMethod method, String endpoint, String ticket, Vector<NameValuePair> params, InputStream stream,
            long requestContentLength) throws InvalidTicketException, CmaRuntimeException, Throwable;
    
    /**
     * Executes a request using the passed in method, URL endpoint, ticket, the request parameters, 
     * and write the response in OutputStream.
     * @param method the HTTP method
     * @param endpoint the URL endpoint to query
     * @param ticket the mapping file the reply is read through (the ticket travels in params as alf_ticket); null gives the reply body as a String
     * @param params parameters to be added to the URL
     * @param stream the OutputStream the response is written to
     * @return the results wrapped in a CmaResult
     * @throws CmaRuntimeException if there are errors during the process
     * @throws Throwable 
     */
    CmaResult execute(HttpMethod method, String endpoint, String ticket, Vector<NameValuePair> params, OutputStream stream)
            throws InvalidTicketException, CmaRuntimeException, Throwable;

    /**
     * This executes a request to the REST API
     * 
     * @param method the HTTP method that should be used for the request
     * @param endpoint the REST endpoint that you are querying
     * @param params the key value pair of parameters that you wish to add to the request
     * @return the results wrapped in a CmaResult
     * @throws CmaRuntimeException if there are errors during the process
     * @throws Throwable 
     */
    CmaResult execute(HttpMethod method, String endpoint, Vector<NameValuePair> params)
        throws InvalidTicketException, CmaRuntimeException, Throwable;

    /**
     * This executes a request to the REST API
     * 
     * @param method the HTTP method that should be used for the request
     * @param endpoint the URL endpoint to query
     * @param params the key value pair of parameters that you wish to add to the request
     * @param cookies Cookies that needs to be added in request
     * @return the results wrapped in a CmaResult
     * @throws CmaRuntimeException if there are errors during the process
     * @throws Throwable 
     */
    CmaResult execute(HttpMethod method, String endpoint, Vector<NameValuePair> params, List<Cookie> cookies)
            throws InvalidTicketException, CmaRuntimeException, Throwable;
    
    /**
     * This executes a request to the REST API
     * 
     * @param method the HTTP method that should be used for the request
     * @param endpoint the URL endpoint to query
     * @param params the key value pair of parameters that you wish to add to the request
     * @param body
     *            the String containing the body that will be sent in POST
     * @return the results wrapped in a CmaResult
     * @throws Throwable 
     * @throws CmaRuntimeException 
     */
    @Deprecated
    CmaResult execute(HttpMethod method, String endpoint, Vector<NameValuePair> params, String body)
        throws InvalidTicketException, CmaRuntimeException, Throwable;

    /**
     * This executes a request to the REST API
     * 
     * @param method the HTTP method that should be used for the request
     * @param endpoint the URL endpoint to query
     * @param params the key value pair of parameters that you wish to add to the request
     * @param body
     *            the String containing the body that will be sent in POST
     * @param requestContentLength content length of the data being sent in POST
     * @return the results wrapped in a CmaResult
     * @throws Throwable 
     * @throws CmaRuntimeException 
     */
    CmaResult execute(HttpMethod method, String endpoint, Vector<NameValuePair> params, String body, long requestContentLength)
            throws InvalidTicketException, CmaRuntimeException, Throwable;

    /**
     * @deprecated Use execute(HttpMethod method, String endpoint, Vector<NameValuePair> params, InputStream stream, long requestContentLength)
     * where the method accepts the contentLength for the request
     */
    @Deprecated
    CmaResult execute(HttpMethod method, String endpoint, Vector<NameValuePair> params, InputStream stream)
            throws InvalidTicketException, CmaRuntimeException, Throwable;

    /**
     * This executes a request to the REST API
     * 
     * @param method the HTTP method that should be used for the request
     * @param endpoint the URL endpoint to query
     * @param params the key value pair of parameters that you wish to add to the request
     * @param stream
     *            the InputStream containing the body that will be sent in POST
     * @param requestContentLength the content length of the data being sent in POST
     * @return the results wrapped in a CmaResult
     * @throws CmaRuntimeException if there are errors during the process
     * @throws Throwable 
     */
    CmaResult execute(HttpMethod method, String endpoint, Vector<NameValuePair> params, InputStream stream,
            long requestContentLength) throws InvalidTicketException, CmaRuntimeException, Throwable;

}
