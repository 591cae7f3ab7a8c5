/*
 * Checks that a default Gson, with no adapters registered, writes SelectionAction constants as
 * their camel-case names and reads one back.
 */
package app.clash;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

public class SelectionActionTest {

    @Test
    public void writtenUnderCamelCaseNames() {
        Gson gson = new Gson();
        assertEquals("\"acceptSelected\"", gson.toJson(SelectionAction.ACCEPT_SELECTED));
        assertEquals("\"rejectSelected\"", gson.toJson(SelectionAction.REJECT_SELECTED));
        assertEquals(SelectionAction.REJECT_SELECTED, gson.fromJson("\"rejectSelected\"", SelectionAction.class));
    }
}
