package COM.zenvenix.engines.rules;

import java.util.EventListener;

/**
 ** This class handles a listener for before and after execution events on a
 ** functional item.
 */
public interface FunctionalItemListener extends EventListener
{
    public void functionalItemEvent(FunctionalItemEvent e);
}
