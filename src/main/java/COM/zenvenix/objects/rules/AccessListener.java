package COM.zenvenix.objects.rules;

import java.util.EventListener;

/**
 * Asked before each access to an entity's features; throwing ModelException refuses the access.
 */
public interface AccessListener extends EventListener {
	void checkAccess(ChangeEvent event) throws ModelException;
}
