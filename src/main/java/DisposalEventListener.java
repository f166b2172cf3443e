import java.util.EventListener;

/**
 * Listener for the status messages a MethodSet sends while it runs.
 */
public interface DisposalEventListener extends EventListener{
	
	public void DisposalEventPerformed(DisposalEvent e);
	
}
