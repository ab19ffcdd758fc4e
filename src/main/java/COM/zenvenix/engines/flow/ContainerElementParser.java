package COM.zenvenix.engines.flow;

/**
 * (INTERNAL) Handler of the &lt;modify&gt; section of a loop.
 */
class ContainerElementParser extends ElementTagHandler {
  Object finish(TagHandler parent) {
    parent.setOutputs(this);
    return parent;
  }
}
