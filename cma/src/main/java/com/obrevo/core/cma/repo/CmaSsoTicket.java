/*
 * Keeps one SsoTicket value, which is accepted as Object but stored as String.
 */
package com.obrevo.core.cma.repo;

import com.obrevo.core.cma.api.SsoTicket;

public class CmaSsoTicket implements SsoTicket {

    private static final long serialVersionUID = -5182305622041354356L;
    
    String ticket;

    @Override
    public Object getTicket() {
        return ticket;
    }

    @Override
    public void setTicket(Object ticket) {
      // A non-String argument throws ClassCastException here, while null passes the cast and is
      // stored.
      this.ticket = (String) ticket;
    }

}
