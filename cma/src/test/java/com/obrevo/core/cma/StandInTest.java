/*
 * For each test class, one RepositoryServer is started before its tests and stopped after them.
 * One mapping service and one executer are wired to it and kept in static fields that subclasses
 * read. params and signIn build what the service calls need.
 */
package com.obrevo.core.cma;

import com.obrevo.core.cma.mapping.impl.CastorUnmarshaller;
import com.obrevo.core.cma.mapping.impl.CmaMappingServiceImpl;
import com.obrevo.core.cma.repo.Ticket;
import com.obrevo.core.cma.rest.api.NameValuePair;
import com.obrevo.core.cma.rest.api.RestExecuter;
import com.obrevo.core.cma.rest.api.RestExecuter.HttpMethod;
import com.obrevo.core.cma.rest.impl.RestExecuterImpl;

import java.lang.reflect.Proxy;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import standin.RepositoryServer;

/**
 * Starts the repository stand-in on a free port for a test class, and wires the library to it
 * as a caller would.
 */
public abstract class StandInTest {
    /**
     * Services append this to the repository URI, which already ends in /alfresco.
     */
    protected static final String SERVICE_URI = "/service/cma";

    protected static RepositoryServer server;
    protected static String repositoryUri;
    protected static CmaMappingServiceImpl mappingService;
    protected static RestExecuterImpl executer;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // These credentials must match the u and pw that signIn sends.
        server = new RepositoryServer("admin", "secret");
        // start(0) returns the port actually bound, and that port goes into the URI.
        repositoryUri = "http://localhost:" + server.start(0) + "/alfresco";
        mappingService = new CmaMappingServiceImpl();
        executer = new RestExecuterImpl();
        executer.setCmaMappingService(mappingService);
        executer.setCmaUnmarshaller(new CastorUnmarshaller());
    }

    @AfterClass
    public static void stopStandIn() {
        server.stop();
    }

    protected static Vector<NameValuePair> params(String... namesAndValues) {
        Vector<NameValuePair> params = new Vector<NameValuePair>();
        // Arguments alternate name and value; an odd count throws ArrayIndexOutOfBoundsException
        // on the last name.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.add(new NameValuePair(namesAndValues[i], namesAndValues[i + 1]));
        }
        return params;
    }

    /** Signs in by a ticketless GET and gives the ticket for the services. */
    protected static Ticket signIn() throws Throwable {
        String reply = executer.execute(HttpMethod.GET, repositoryUri + "/service/api/login",
                params("u", "admin", "pw", "secret")).getResultAsString();
        // (?s) lets the dot span line breaks, so the ticket is the text between the ticket tags; a
        // reply without those tags is kept whole.
        return new Ticket(reply.replaceAll("(?s).*<ticket>(.*)</ticket>.*", "$1"), repositoryUri);
    }

    /** A RestExecuter that fails the test if anything is sent through it. */
    protected static RestExecuter notSending() {
        // Every method call on the proxy throws, toString included.
        return (RestExecuter) Proxy.newProxyInstance(RestExecuter.class.getClassLoader(), new Class<?>[] {RestExecuter.class},
                (proxy, method, args) -> {
                    throw new AssertionError("a request was sent");
                });
    }
}
