package COM.zenvenix.engines.rules;

/**
 ** This class represents something that can provide a value.
 */
public interface ValueProvider
{
    public Object getValue();
}
