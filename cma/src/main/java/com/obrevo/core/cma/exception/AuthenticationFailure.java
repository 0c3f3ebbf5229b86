/*
 * Checked exception that passes a message or a cause up to CmaException and adds no state.
 */
package com.obrevo.core.cma.exception;

public class AuthenticationFailure extends CmaException {

    private static final long serialVersionUID = -6814878489990716193L;

    public AuthenticationFailure(String message) {
        super(message);
    }

    public AuthenticationFailure(Throwable cause) {
        super(cause);
    }
}
