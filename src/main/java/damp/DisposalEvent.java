/*
 * An EventObject that holds one message string, fixed at construction and read back by getMessage,
 * which listeners compare with MethodSet's control words.
 */
package damp;

import java.util.EventObject;

/**
 * The status text or control word that MethodSet sends to Frame1.
 */
public class DisposalEvent
    extends EventObject
{
    private String message;

    public DisposalEvent(Object source, String message)
    {
        super(source);
        this.message = message;
    }

    public String getMessage()
    {
        return message;
    }
}
