/*
 * Checks that SUCCEEDED, FAILED and CANCELLED are the only WorkState values that report finished,
 * in declaration order. It also checks the string forms of two WorkStates constants, and that a
 * Failure shows its exception's message in parentheses.
 */
package work.state;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class WorkStateTest {
    @Test
    public void finishedStatesAndNames() {
        List<WorkState> finished = new ArrayList<>();
        for (WorkState s : WorkState.values()) {
            if (s.isFinished()) {
                finished.add(s);
            }
        }
        assertEquals(List.of(WorkState.SUCCEEDED, WorkState.FAILED, WorkState.CANCELLED), finished);
        assertEquals("SUCCESS", WorkStates.SUCCESS.toString());
        assertEquals("IN_PROGRESS", WorkStates.IN_PROGRESS.toString());
        assertEquals("FAILURE (disk full)", new Failure(new Exception("disk full")).toString());
    }
}
