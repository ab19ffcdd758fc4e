package COM.zenvenix.engines.flow;

import COM.zenvenix.objects.flow.Assignment;

import java.util.Vector;

/**
 * (INTERNAL) Handler of a section holding a list of assignments.
 */
abstract class ElementTagHandler extends TagHandler {
  private Vector items = new Vector();

  void unexpectedAssignment(Assignment assignment) {
    items.addElement(assignment);
  }

  Vector getItems() {
    return items;
  }
}
