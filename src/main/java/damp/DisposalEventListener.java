/*
 * Callback through which DisposalEvent messages reach a registered listener.
 */
package damp;

import java.util.EventListener;

public interface DisposalEventListener
    extends EventListener
{
    public void DisposalEventPerformed(DisposalEvent evt);
}
