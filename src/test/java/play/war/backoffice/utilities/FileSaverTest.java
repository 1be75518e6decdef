/*
 * Checks FileSaver's queue in Events.txt. save appends a line, getFirstEvent returns the first
 * line not yet sent, and removeFirstLine marks that line sent. Once every line is marked, the file
 * is deleted and there is no event left. Empty lines are passed over both when reading and when
 * removing.
 */
package play.war.backoffice.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileSaverTest {

    @Test
    public void queueGivesEventsInOrderMarksThemSentAndIsRemovedOnceAllAre() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), "Events.txt");
        FileSaver saver = new FileSaver(context);
        saver.save("p1name=first");
        saver.save("p1name=second");
        saver.save("p1name=third");
        assertEquals("p1name=first", saver.getFirstEvent());

        saver.removeFirstLine();
        assertEquals("p1name=second", saver.getFirstEvent());
        saver.removeFirstLine();
        // the header holds where reading resumes, and the second line is marked as sent
        String text = new String(Files.readAllBytes(file.toPath()));
        // 27 equals 13 + 14, the lengths of the first two saved lines with one newline each. 13 is
        // the first of those lengths, and a '-' must now stand at that offset.
        assertTrue(text, text.startsWith("-!27\n-"));
        assertEquals('-', text.charAt(13));
        assertEquals("p1name=third", saver.getFirstEvent());
        assertTrue(saver.hasSavedEvents());

        saver.removeFirstLine();
        assertFalse(file.exists());
        assertNull(saver.getFirstEvent());
        assertFalse(saver.hasSavedEvents());
    }

    @Test
    public void anEmptyLineIsSkippedWhenReadingAndWhenRemoving() {
        FileSaver saver = new FileSaver(RuntimeEnvironment.getApplication());
        saver.save("p1name=first");
        saver.save("");
        saver.save("p1name=second");
        // The empty line is never returned as an event, and the second removal takes second,
        // leaving nothing.
        saver.removeFirstLine();
        assertEquals("p1name=second", saver.getFirstEvent());
        saver.removeFirstLine();
        assertNull(saver.getFirstEvent());
    }
}
