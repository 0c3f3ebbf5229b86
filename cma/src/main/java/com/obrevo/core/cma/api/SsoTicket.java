package com.obrevo.core.cma.api;

import java.io.Serializable;

/**
 * A single sign-on ticket, whatever form the sign-on service gives it.
 */
public interface SsoTicket extends Serializable {

    /**
     * Typed as Object, so its concrete type is whatever the sign-on service supplied.
     */
    Object getTicket();

    void setTicket(Object ticket);
}
