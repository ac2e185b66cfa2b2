package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Exception which has the ability to enclose one or more other exceptions.
 */
public final class CallTimeoutException extends ChainedException {

    public Vector enclosedCauses = new Vector();

    /**
     * Constructor for CallTimeoutException.
     */
    public CallTimeoutException() {
        super();
    }

    /**
     * Constructor for CallTimeoutException.
     * @param aMessage A description of the exception.
     */
    public CallTimeoutException(String aMessage) {
        super(aMessage);
    }

    /**
     * Prints this exception's own trace first, then each enclosed cause in the order added; every
     * element must be a Throwable or the cast fails.
     */
    public final void printStackTrace() {
        super.printStackTrace();

        Enumeration enu = this.enclosedCauses.elements();
        Throwable thr = null;
        while (enu.hasMoreElements()) {
            thr = (Throwable) (enu.nextElement());
            thr.printStackTrace();
        }
    }
}
