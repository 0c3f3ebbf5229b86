/*
 * Extends CmaException, so it is checked, and any handler for CmaException also catches it.
 */
package com.obrevo.core.cma.exception;

public class CmaRuntimeException extends CmaException {

    private static final long serialVersionUID = 883542548637815916L;

    public CmaRuntimeException(String message) {
        super(message);
    }

    public CmaRuntimeException(Throwable cause) {
        super(cause);
    }
}
