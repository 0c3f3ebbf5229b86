/*
 * Checked CmaException subtype that holds only a message or a cause, so callers can catch it apart
 * from its siblings.
 */
package com.obrevo.core.cma.exception;

public class AuthorityExistsException extends CmaException {

    private static final long serialVersionUID = -3985407537483204793L;

    public AuthorityExistsException(String message) {
        super(message);
    }

    public AuthorityExistsException(Throwable cause) {
        super(cause);
    }
}
