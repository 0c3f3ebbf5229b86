/*
 * Checked CmaException subtype with no fields of its own.
 */
package com.obrevo.core.cma.exception;

public class AuthorityNotFoundException extends CmaException {

    private static final long serialVersionUID = -4323245406210623889L;

    public AuthorityNotFoundException(String message) {
        super(message);
    }

    /**
     * Throwable then takes the cause's toString() as this exception's message.
     */
    public AuthorityNotFoundException(Throwable cause) {
        super(cause);
    }
}
