/*
 * Unchecked exception that can carry one wrapped cause and print that cause's trace after its own.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class ApplicationException extends RuntimeException
{
    /**
     * Holds the wrapped throwables; only the two-argument constructor adds one.
     */
    public Vector causes;

    public String messageChain;

    public ApplicationException()
    {
        this.causes = new Vector();
        this.messageChain = "";
    }

    public ApplicationException(String message)
    {
        super(message);
        this.causes = new Vector();
        this.messageChain = "";
    }

    public ApplicationException(String message, Throwable t)
    {
        super(message);
        this.causes = new Vector();
        this.messageChain = "";
        // messageChain ends up equal to message, because the line before set it to the empty
        // string.
        this.messageChain = this.messageChain + message;
        this.causes.addElement(t);
    }

    public final void printStackTrace()
    {
        super.printStackTrace();

        // Each cause prints its own trace after this one, in the order added.
        Enumeration e = this.causes.elements();
        while (e.hasMoreElements())
        {
            Throwable t = (Throwable) e.nextElement();
            t.printStackTrace();
        }
    }
}
