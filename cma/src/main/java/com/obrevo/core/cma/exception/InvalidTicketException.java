/*
 * Checked CmaException subtype that forwards a message or a cause unchanged to its superclass.
 */
package com.obrevo.core.cma.exception;

public class InvalidTicketException extends CmaException {

    private static final long serialVersionUID = 6129757243072538865L;

    public InvalidTicketException(String message) {
        super(message);
    }

    public InvalidTicketException(Throwable cause) {
        super(cause);
    }
}
