/*
 * Tests RestExecuterImpl directly against the repository's login and ticket endpoints. The tests
 * cover the execute overloads for query parameters, string and stream bodies, cookies and an
 * output stream. They also check how failures surface: a wrong password or an ended ticket in the
 * path gives CmaRuntimeException whose message starts with the HTTP status, while a request
 * without a ticket or a service call with an ended ticket gives InvalidTicketException.
 */
package com.obrevo.core.cma.rest.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obrevo.core.cma.StandInTest;
import com.obrevo.core.cma.exception.CmaRuntimeException;
import com.obrevo.core.cma.exception.InvalidTicketException;
import com.obrevo.core.cma.impl.WorkflowServiceImpl;
import com.obrevo.core.cma.repo.Ticket;
import com.obrevo.core.cma.rest.api.RestExecuter.HttpMethod;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.apache.commons.httpclient.Cookie;
import org.junit.Test;

public class RestExecuterImplTest extends StandInTest {

    /**
     * All ASCII, so JSON.length() equals its UTF-8 byte count and can serve as the content length
     * of the string-body POST.
     */
    private static final String JSON = "{\"username\":\"admin\",\"password\":\"secret\"}";

    @Test
    public void signsInByGetAndByJsonPostWithStringOrStreamBody() throws Throwable {
        assertTrue(signIn().getTicket().startsWith("TICKET_"));
        String login = repositoryUri + "/service/api/login";
        String byString = executer.execute(HttpMethod.POST, login, null, JSON, JSON.length()).getResultAsString();
        byte[] bytes = JSON.getBytes(StandardCharsets.UTF_8);
        String byStream = executer.execute(HttpMethod.POST, login, null, new ByteArrayInputStream(bytes), bytes.length)
                .getResultAsString();
        assertTrue(byString, byString.startsWith("{\"data\":{\"ticket\":\"TICKET_"));
        assertTrue(byStream, byStream.startsWith("{\"data\":{\"ticket\":\"TICKET_"));
        // Each sign-in issues its own ticket, so the two replies must differ.
        assertTrue(!byString.equals(byStream));
    }

    @Test
    public void wrongPasswordGivesCmaRuntimeExceptionWithStatus() throws Throwable {
        try {
            executer.execute(HttpMethod.GET, repositoryUri + "/service/api/login", params("u", "admin", "pw", "wrong"));
            fail();
        } catch (CmaRuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("HTTP 403"));
        }
    }

    @Test
    public void checksAndEndsTicketWithTicketAsCookie() throws Throwable {
        String caller = signIn().getTicket();
        String other = signIn().getTicket();
        String uri = repositoryUri + "/service/api/login/ticket/" + other;
        // The caller's ticket travels in the alf_ticket cookie while the URI names the other
        // ticket, so one session checks and then ends another.
        Cookie cookie = new Cookie("localhost", "alf_ticket", caller, "/", null, false);
        String checked = executer.execute(HttpMethod.GET, uri, null, Collections.singletonList(cookie)).getResultAsString();
        assertTrue(checked, checked.contains("<ticket>" + other + "</ticket>"));
        executer.execute(HttpMethod.DELETE, uri, null, Collections.singletonList(cookie));
        try {
            executer.execute(HttpMethod.GET, uri, null, Collections.singletonList(cookie));
            fail();
        } catch (CmaRuntimeException e) {
            // After the DELETE, the ticket named in the path is gone. The cookie ticket is still
            // valid, so the failure is a 404 rather than a ticket error.
            assertTrue(e.getMessage(), e.getMessage().startsWith("HTTP 404"));
        }
        try {
            // Without the cookie the request carries no ticket at all, which surfaces as
            // InvalidTicketException instead.
            executer.execute(HttpMethod.GET, uri, null);
            fail();
        } catch (InvalidTicketException expected) {
        }
    }

    @Test
    public void writesReplyIntoOutputStream() throws Throwable {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // This overload writes the reply body into out rather than returning it as a result.
        executer.execute(HttpMethod.GET, repositoryUri + "/service/api/login", null, params("u", "admin", "pw", "secret"), out);
        assertTrue(out.toString("UTF-8").contains("<ticket>TICKET_"));
    }

    @Test
    public void serviceCallWithEndedTicketGivesInvalidTicketException() throws Throwable {
        Ticket ticket = signIn();
        // Ends the ticket by passing it as the alf_ticket query parameter. The service call that
        // follows must then fail with the exact 401 message.
        executer.execute(HttpMethod.DELETE, repositoryUri + "/service/api/login/ticket/" + ticket.getTicket(),
                params("alf_ticket", ticket.getTicket()));
        WorkflowServiceImpl workflowService = new WorkflowServiceImpl();
        workflowService.setServiceUri(SERVICE_URI);
        workflowService.setCmaMappingService(mappingService);
        workflowService.setRestExecuter(executer);
        try {
            workflowService.getDefinitions(ticket, false);
            fail();
        } catch (InvalidTicketException e) {
            assertEquals("HTTP 401: The ticket is not valid", e.getMessage());
        }
    }
}
