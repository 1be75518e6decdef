/*
 * Persists events until they are sent. Callers save each event, read the oldest unsent one with
 * getFirstEvent, and after delivering it call removeFirstLine to mark it. Each operation opens its
 * own RandomAccessFile instead of keeping one open between calls. Once the stored read position
 * reaches the end of the file, the file is deleted, and the next save recreates it because mode
 * "rw" creates a missing file.
 */
package play.war.backoffice.utilities;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Append-only event queue in a text file; sent lines are marked by overwriting their first char
 * with '-', and the header "-!<offset>" records where reading resumes. Events are saved on the
 * game's thread and read and removed on EventController's, so these steps are synchronized.
 */
public class FileSaver {

    private File file;
    private String filePath;

    private static final String fileName = "Events.txt";

    private static final long CACHE_SIZE = 1;

    public FileSaver(Context context) {
        file = new File(context.getFilesDir(), fileName);

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        filePath = file.getAbsolutePath();
    }

    /**
     * Appends the event to the file followed by '\n', unless the file has
     * already reached its 10 MB limit.
     *
     * @param event text message for save
     */
    public synchronized void save(String event) {
        if (event != null) {
            try {
                Log.log("[FileSaver] save = " + event);
                RandomAccessFile file = new RandomAccessFile(filePath, "rw");

                long fileSize = file.length();
                // The limit is 10L * 1024 * 1024 = 10485760 bytes; once the file reaches that
                // size, new events are dropped until it is deleted after everything in it is
                // marked.
                if (fileSize < 10L * 1024 * 1024) {
                    file.seek(fileSize);
                    file.write(event.getBytes());
                    file.write('\n');
                }
                file.close();
            } catch (Exception e) {
                Log.log("[FileSaver][save] error = " + e.getMessage());
            }
        }
    }

    /**
     * @return returns first event which does not begin with '-' or null if there is none
     */
    public synchronized String getFirstEvent() {
        RandomAccessFile file = null;
        try {

            // removeFile may have deleted the file, and opening a missing file read-only would
            // throw.
            if (!this.file.exists())
                return null;
            file = new RandomAccessFile(filePath, "r");

            if (file.length() == 0) {
                file.close();
                return null;
            }

            long offset = findOffset(file);

            // findOffset has already closed the file when it returns -1.
            if (offset == -1)
                return null;

            file.seek(offset);
            String currentLine;

            // Skips blank lines and lines starting with '-', which covers both the header and
            // events already sent.
            do {
                if (file.getFilePointer() < file.length())
                    currentLine = file.readLine();
                else {
                    file.close();
                    return null;
                }
                if (currentLine == null)
                    continue;
                if (currentLine.isEmpty())
                    continue;
                if (currentLine.length() > 0 && currentLine.charAt(0) == '-')
                    continue;
                break;
            } while (true);

            file.close();
            return currentLine;

        } catch (Exception e) {
            Log.log("[FileSaver][getFirstEvent] error = " + e.getMessage());
            close(file);
        }
        return null;
    }

    /**
     * @return return true if it has lines without '-' char at line start.
     */
    public boolean hasSavedEvents() {
        boolean hasSavedEvents = false;
        try {
            if (file.exists()) {
                // hasSavedEvents is not synchronized itself, but its read goes through the
                // synchronized getFirstEvent.
                if (getFirstEvent() != null) {
                    hasSavedEvents = true;
                }
            }
        } catch (Exception e) {
            Log.log("[FileSaver][hasSavedEvents] error = " + e.getMessage());
        }
        return hasSavedEvents;
    }

    public synchronized void removeFirstLine() {
        String currentLine;
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(filePath, "rw");

            if (file.length() == 0) {
                file.close();
                return;
            }

            long offset = findOffset(file);

            if (offset == -1)
                return;

            file.seek(offset);

            // Same scan as getFirstEvent, so this marks the event that getFirstEvent last
            // returned, as long as no other line was removed in between.
            do {
                if (file.getFilePointer() < file.length())
                    currentLine = file.readLine();
                else {
                    file.close();
                    return;
                }
                if (currentLine == null)
                    continue;
                if (currentLine.isEmpty())
                    continue;
                if (currentLine.length() > 0 && currentLine.charAt(0) == '-')
                    continue;
                break;
            } while (true);

            // setIgnoreLine closes the file.
            setIgnoreLine(file, currentLine);

        } catch (Exception e) {
            Log.log("[FileSaver][hasSavedEvents] error = " + e.getMessage());
            close(file);
        }
    }

    // marks the just-read line as sent and stores the read position in the header line
    private void setIgnoreLine(RandomAccessFile file, String currentLine) {
        try {
            long lastReadPosition = file.getFilePointer();
            long fileSize = file.length();
            // The pointer sits just past the line's '\n', so subtracting the line length plus one
            // lands on the line's first character; for "p1name=abc" read from offset 0, the
            // pointer is 11 and the '-' goes at 0.
            file.seek(lastReadPosition - currentLine.length() - 1);
            file.write('-');

            file.seek(0);

            // The header overwrites the file's first bytes, and its trailing '-' makes what is
            // left of the first line read as a marked line. With the first line "p1name=abc",
            // writing "-!11\n-" leaves the lines "-!11" and "-=abc", and the next event starts at
            // 11.
            file.write(("-!" + lastReadPosition + "\n-").getBytes());
            file.close();
            // A read position at the end means every event has been marked, so the whole file is
            // dropped.
            if (lastReadPosition >= fileSize && fileSize > 1)
                removeFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private long findOffset(RandomAccessFile file) throws Exception {
        long offset = 0;
        if (file.getFilePointer() != 0)
            file.seek(0);
        String firstLine = file.readLine();
        if (firstLine == null) {
            file.close();
            return -1;
        } else if (firstLine.charAt(0) == '-' && firstLine.charAt(1) == '!') {
            offset = 0;
            try {
                offset = Long.parseLong(firstLine.substring(2, firstLine.length()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // remove file
            if (offset >= file.length() && file.length() > 1) {
                file.close();
                removeFile();
                return -1;
            }
        }
        return offset;
    }

    private static void close(RandomAccessFile file) {
        try {
            if (file != null)
                file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void removeFile() {
        File file = new File(filePath);
        if (file.exists()) {
            Log.log("Remove File");
            file.delete();
        }
    }
}
