package COM.zenvenix.engines.rules;

import COM.zenvenix.objects.rules.DescriptionException;
import COM.zenvenix.objects.rules.Entity;

/**
 * An event handler for a property of a class. The handler is attached to a
 * specific property of the object type, and is executed for any instance of
 * the type.
 */
public final class NdPropertyEventHandler extends NdEventHandler {
    private NdProperty property;

    /**
     * Create the handler for the noted property.
     */

    public NdPropertyEventHandler(RuleCompilerBase compiler, FrameContext sourceRange,
                                  NdFunctionalItem methodOrRuleExpression, NdClass eventClass, NdProperty eventProperty, int eventType, String optionalName
    ) throws NdModelException {

        // The name is built before the superclass constructor runs, because it is one of that
        // constructor's arguments.
        super(compiler, sourceRange, buildDefaultName(compiler, optionalName, eventClass,
                eventProperty, eventType), methodOrRuleExpression, eventClass, eventType);

        this.property = eventProperty;

        // A handler for event 115 marks the property obtainable, just as a needed rule condition
        // does.
        if (eventType == 115) {
            property.setObtainable(true);
        }

        getAgent().checkCompileLimit();
    }

    /**
     * Default handler name construction.
     */

    private static String buildDefaultName(RuleCompilerBase compiler, String optionalName, NdClass eventClass, NdProperty eventProperty, int pec_type
    ) {
        // An explicit name is used as given and is never made unique.
        if (optionalName != null) {
            return optionalName;
        }

        // The default name is "whenever" followed by the class, property and event-token name
        // parts, then made unique within the compiler.
        StringBuffer name = new StringBuffer("whenever");

        name.append(NdEventHandler.capitalize(eventClass.getItemName()));
        name.append(NdEventHandler.capitalize(eventProperty.getItemName()));
        name.append(NdEventHandler.capitalize(Token.tokenText(pec_type)));

        return NdEventHandler.uniqueName(compiler, name.toString());
    }

    /**
     * Activate or deactivate this handler on the noted property.
     */

    final void onEnabledChanged(boolean activate) {
        // Activation pushes onto the property's handler stack. Deactivation must happen in reverse
        // order, or popEventHandler fails its assertion.
        if (activate) {
            property.pushEventHandler(this);
        } else {
            property.popEventHandler(this);
        }
    }

    public Entity createDescription(DescriptionBuilder builder) throws DescriptionException {
        return builder.buildEventHandler(this);
    }

    final String getKindName() {
        return "a property event handler";
    }

    NdProperty getBoundProperty() {
        return property;
    }

    public NdProperty getEventClassProperty() {
        return getBoundProperty();
    }
}
