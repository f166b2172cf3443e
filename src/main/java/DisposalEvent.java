/*
 * An EventObject that carries one status text from its source to listeners; the text is fixed at
 * construction and is only read back.
 */
import java.util.EventObject;

/**
 * The status message that a MethodSet sends to its DisposalEventListener.
 */
public class DisposalEvent extends EventObject{
	
	private String message;
	
	public DisposalEvent(Object source, String message){
		super(source);
		this.message = message;
	}
	
	public String getMessage(){
		return message;
	}
	
}
