package com.obrevo.core.cma.repo;

import java.io.Serializable;

/**
 * The ticket every service call takes: the repository's authentication ticket, sent as
 * alf_ticket, and the repository URI that the services' serviceUri is appended to.
 */
public class Ticket implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ticket;
    private String repositoryUri;

    /**
     * No-argument constructor and setters allow bean-style creation. Both fields stay null until
     * they are set.
     */
    public Ticket() {
    }

    public Ticket(String ticket, String repositoryUri) {
        this.ticket = ticket;
        this.repositoryUri = repositoryUri;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getRepositoryUri() {
        return repositoryUri;
    }

    public void setRepositoryUri(String repositoryUri) {
        this.repositoryUri = repositoryUri;
    }
}
