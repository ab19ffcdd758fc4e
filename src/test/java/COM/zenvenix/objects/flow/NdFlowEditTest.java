/*
 * Edits a flow of blocks and records the events sent to a listener registered in NdFlowEvents. It
 * then undoes the events newest first and redoes them oldest first, checking the flows after each
 * pass. A second test compares a loop block with its copy through contentsEquals.
 */
package COM.zenvenix.objects.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class NdFlowEditTest {

    private static Vector vector(Object... items) {
        return new Vector(Arrays.asList(items));
    }

    @Test
    public void editsReportEventsThatUndoAndRedoThem() {
        final Vector events = new Vector();
        NdFlowListener listener = new NdFlowListener() {
            public void onBlockReplaced(NdBlockReplaceEvent e) { events.addElement(e); }
            public void onFlowReplaced(NdFlowReplaceEvent e) { events.addElement(e); }
        };
        NdTaskBlock a = new NdTaskBlock("A", new NdTask());
        NdTaskBlock b = new NdTaskBlock("B", new NdTask());
        // The loop's inner flow holds A then B, and the loop is the only block of the decision's
        // first flow.
        NdLoopBlock loop = new NdLoopBlock("L", new NdFlow(vector(a, b)), vector(), vector(), "true", vector());
        NdBooleanDecisionBlock decision = new NdBooleanDecisionBlock("D",
                vector(new NdFlow(vector(loop)), new NdFlow()), vector("x", "true"));
        // The listener is registered through a static call on NdFlowEvents, not on one flow, so it
        // is removed in finally to keep it from receiving the edits of other tests.
        NdFlowEvents.addFlowListener(listener);
        try {
            b.replaceWith(new NdTaskBlock("C", new NdTask()));
            loop.getFlow2().insert(new NdSubprocessBlock("S", new TextElement("child")), 1);
            // Removing the loop empties the decision's first flow, but the loop's inner flow keeps
            // its blocks.
            loop.remove();
            assertEquals("[A]-[S]-[C]", loop.getFlow2().toString());
            assertEquals("", decision.getFlow(0).toString());

            // The three events arrive in the order of the three edits.
            NdUndoableEvent replaced = (NdUndoableEvent) events.elementAt(0);
            NdUndoableEvent inserted = (NdUndoableEvent) events.elementAt(1);
            NdUndoableEvent removed = (NdUndoableEvent) events.elementAt(2);
            // Undo runs newest first so that each event finds the state its own edit left; redo
            // below runs oldest first for the same reason.
            removed.undo();
            inserted.undo();
            replaced.undo();
            assertEquals("[L]", decision.getFlow(0).toString());
            assertEquals("[A]-[B]", loop.getFlow2().toString());
            replaced.redo();
            inserted.redo();
            removed.redo();
            assertEquals("[A]-[S]-[C]", loop.getFlow2().toString());
            assertEquals("", decision.getFlow(0).toString());
        } finally {
            NdFlowEvents.removeFlowListener(listener);
        }
    }

    @Test
    public void aBlockEqualsItsCopyUntilABlockOfItsFlowIsRenamed() {
        NdLoopBlock loop = new NdLoopBlock("L", new NdFlow(vector(new NdTaskBlock("A", new NdTask()),
                new NdTaskBlock("B", new NdTask()))), vector(), vector(), "true", vector());
        NdLoopBlock copy = (NdLoopBlock) loop.copy();
        assertTrue(loop.contentsEquals(copy));
        // Renaming a block in the copy's inner flow makes the two unequal, so contentsEquals
        // compares nested blocks, and the copy does not share them with the original.
        copy.getFlow2().getBlock(1).setName("C");
        assertFalse(loop.contentsEquals(copy));
    }
}
