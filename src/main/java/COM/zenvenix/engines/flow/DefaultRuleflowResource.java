package COM.zenvenix.engines.flow;

import COM.zenvenix.engines.rules.NdCompilationException;
import COM.zenvenix.engines.rules.NdDefResource;
import COM.zenvenix.engines.rules.NdDefResourceReader;
import COM.zenvenix.engines.rules.NdResourceException;
import COM.zenvenix.engines.rules.ResourceWriterBase;
import COM.zenvenix.engines.rules.RuleAgentEvent;
import COM.zenvenix.engines.rules.RuleAgentListener;
import COM.zenvenix.objects.flow.NdRuleflowBlock;

import java.io.StringReader;
import java.util.Vector;

/**
 * This object represents a resource storing a ruleflow definition and provides it via an instance of
 * {@link NdRuleflowBlock}.
 * Use this class in conjunction with some other objects that actually read or write information from or to an external representation.
 */
public class DefaultRuleflowResource extends NdDefResource implements NdRuleflowResource, RuleAgentListener {
  private NdRuleflowBlock ruleflow = null;
  private RuleflowCompiler runner = null;
  private CompilationContext recorder = null;

  /**
   * Returns the ruleflow block, loading the resource first; load errors are ignored.
   * @return a ruleflow block.
   */
  public NdRuleflowBlock getBlock() {
    try {
      load();
    }
    catch (NdResourceException e) {
    }
    return ruleflow;
  }

  /**
   * Changes the ruleflow block stored in the resource.
   * @param block ruleflow block.
   */
  public void setBlock(NdRuleflowBlock block) {
    ruleflow = block;
    // Every new block gets a fresh compiler. Loading goes through here, so it also marks the
    // resource modified.
    runner = new RuleflowCompiler(block);
    setModified(true);
  }

  /**
   * Keeps the compiled ruleflow in step with the definition changes reported by the rule agent.
   */
  public void ruleAgentEvent(RuleAgentEvent e) {
    // Kinds not listed are ignored. The kind that builds the recorder must arrive before the one
    // that checks it, which then discards it. The runner exists only after a block has been set.
    int reason = e.getKind();
    switch (reason) {
      case 1:
        runner.resetRuleBase();
        break;
      case 9:
        RuleflowSpec spec = runner.compile(e.getRuleAgent(), (NdCompilationException)e.getData());
        this.recorder = new CompilationContext(spec, runner.getRuleBase());
        e.getRuleAgent().add(spec);
        break;
      case 2:
        recorder.check(e.getRuleAgent(), runner, (NdCompilationException)e.getData());
        recorder = null;
        break;
      case 10:
        recorder = null;
        break;
    }
  }

  /**
   * Handles saving this resource to its external representation.
   * @param writer a writer.
   */
  protected void save(ResourceWriterBase writer) throws NdResourceException {
    // Loads first so an unloaded resource is not written out empty. With no block, nothing is
    // written and the modified flag is left as it was.
    load();
    if (ruleflow == null) {
      return;
    }
    StringBuffer buffer = new StringBuffer();
    RuleflowXmlWriter exporter = new RuleflowXmlWriter();
    exporter.writeInto(ruleflow, buffer);
    Vector refLines = new Vector();
    char ch;
    int len = buffer.length();
    StringBuffer currLine = new StringBuffer();
    // Splits on '\n' only, so any '\r' stays in the line. For example, "a\nb\n" gives ["a","b"]
    // and "a\n\nb" gives ["a","","b"].
    for (int i = 0; i < len; i++) {
      ch = buffer.charAt(i);
      if (ch == '\n') {
        refLines.addElement(currLine.toString());
        currLine.setLength(0);
      }
      else {
        currLine.append(ch);
      }
    }
    // Keeps a last line that has no newline; a trailing newline adds no empty line.
    if (currLine.length() != 0) {
      refLines.addElement(currLine.toString());
    }
    String[] lines = new String[refLines.size()];
    refLines.copyInto(lines);
    writer.setLineOrder(lines);
    setModified(false);
  }

  /**
   * Parses the text read from the resource location with {@link RuleflowXmlReader}
   * and stores the resulting ruleflow block.
   * @param reader a reader.
   */
  protected void load(NdDefResourceReader reader) throws NdResourceException {
    StringReader src = new StringReader(reader.readText(this, getLocation()));
    RuleflowXmlReader importer = new RuleflowXmlReader();
    try {
      setBlock(importer.parse(src));
    }
    catch (RuleflowException e) {
      throw new NdResourceException(e);
    }
  }
}
