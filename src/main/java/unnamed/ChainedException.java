package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A runtime exception that can contain other exceptions caused by this exception.
 * Used to build a chain of exceptions for more detailed debugging.
 */
public class ChainedException extends RuntimeException {
    public Vector causes = new Vector();
    /**
     * This field is separate from getMessage(). It stays empty unless the two-argument constructor
     * fills it.
     */
    public String message = "";

    /**
     * Constructs a new exception with no message or cause.
     */
    public ChainedException() {}

    /**
     * Constructs a new exception with the specified detail message.
     *
     * @param message The detail message.
     */
    public ChainedException(String message) {
        super(message);
    }

    /**
     * Constructs a new exception with the specified detail message and cause.
     *
     * @param message The detail message.
     * @param cause   The cause of this exception.
     */
    public ChainedException(String message, Throwable cause) {
        super(message);
        // The field starts empty, so after this line it equals the given message.
        this.message = (new StringBuffer()).append(this.message).append(message).toString();
        this.causes.addElement(cause);
    }

    /**
     * Prints this exception and the stack traces of all chained causes.
     */
    public void printStackTrace() {
        super.printStackTrace();
        Throwable throwable;
        // The update clause runs after the body fetches a cause, so causes print in the order
        // added. With no causes, only this exception's own trace prints.
        for (Enumeration elements = this.causes.elements(); elements.hasMoreElements(); throwable.printStackTrace()) {
            throwable = (Throwable)elements.nextElement();
        }
    }
}
