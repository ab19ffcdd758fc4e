package COM.zenvenix.engines.rules;

import COM.zenvenix.objects.rules.Entity;
import COM.zenvenix.objects.rules.DescriptionException;

/**
 * This class represents the compile-time structure of a class event handler.
 */
public final class NdClassEventHandler
        extends NdEventHandler {

  /**
   * Create a new class event handler.
   *
   * @param agent the associated agent
   * @param position source location of the handler
   * @param parent the enclosing item
   * @param clazz a class
   * @param kind the kind of event governed by the handler
   * @param name (optional) the name of the handler
   */
  public NdClassEventHandler(RuleCompilerBase agent,
                             FrameContext position,
                             NdFunctionalItem parent,
                             NdClass clazz,
                             int kind,
                             String name)
          throws NdModelException {
    // The name is computed before super(), because it is a constructor argument; that is why the
    // helper is static.
    super(agent,
          position,
          handlerName(agent, name, clazz, kind),
          parent,
          clazz,
          kind);
    // The limit is checked only after the base constructor has run.
    getAgent().checkCompileLimit();
  }

  /**
   * Return the given name, or a name derived from the class and the kind of
   * event if no name was given.
   */
  private static String handlerName(RuleCompilerBase agent,
                                    String name,
                                    NdClass clazz,
                                    int kind) {
    // A given name is used unchanged, even if it duplicates another handler's name.
    if (name != null) {
      return name;
    }
    // The derived name is "whenever" followed by the capitalized class name and event token, made
    // unique among the classes of the compiler's scope. A handler is not a class, so two unnamed
    // handlers for the same class and kind get the same name.
    return uniqueName(agent,
                      new StringBuffer("whenever")
                      .append(capitalize(clazz.getItemName()))
                      .append(capitalize(Token.tokenText(kind)))
                      .toString());
  }

  // Implementation of NdEventHandler:

  /**
   * Insert or remove the event handler from the agent's registered list.
   *
   * @param insert if <code>true</code>, insert
   */
  void onEnabledChanged(boolean insert) {
    // true pushes this handler onto the agent's class handler list; false pops it.
    if (insert) {
      getAgent().pushClassEventHandler(this);
    } else {
      getAgent().popClassEventHandler(this);
    }
  }

  /**
   * Return the kind name of the NdItem in its description.
   *
   * @return the name string
   */
  final String getKindName() {
    return "a class event handler";             // NON-NLS-1
  }

  /**
   * Create an object (event description) representing this event handler.
   *
   * @param builder the builder to use
   * @return a description
   */
  public Entity createDescription(DescriptionBuilder builder)
          throws DescriptionException {
    return builder.buildEventHandler(this);
  }
}
