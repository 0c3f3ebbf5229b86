package com.obrevo.core.cma.exception;

/**
* Base exception of the Cma exception hierarchy.
*/
public class CmaException extends Exception {

    private static final long serialVersionUID = -5537064569761957853L;

    /**
     * Only message or cause constructors exist; no form takes both together.
     */
    public CmaException(String message) {
        super(message);
    }

    public CmaException(Throwable cause) {
        super(cause);
    }
}
