package welrolin;

import analytics.core.DatabaseUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import log.AasaLogger;

/**
 * Blocked requests kept in a text file, one a line: kind, number, content and pid separated by
 * tabs.
 */
public final class BlockedContentStore implements BlockedMessageDao {
    public static final String TABLE_PATH = "/data/system/.aasa/AASApolicy/ASKS_BLOCKED_CONTENT_TABLE.txt";

    /** The request on the line, or null when the line does not hold four fields and a kind. */
    public static BlockedMessageRequest parse(String line) {
        if (line == null) {
            return null;
        }
        // Limit -1 keeps trailing empty fields, so a line ending in an empty pid still has four
        // fields.
        String[] fields = line.split("\t", -1);
        if (fields.length != 4) {
            return null;
        }
        int kind;
        try {
            kind = Integer.parseInt(fields[0]);
        } catch (NumberFormatException e) {
            return null;
        }
        // Any integer kind is accepted here, not only 0 and 1.
        return new BlockedMessageRequest(kind, fields[1], fields[2], fields[3]);
    }

    /**
     * The requests of the file whose key is in keys: the number for a kind 0 line, the content
     * otherwise.
     */
    public final List queryTable(String path, List keys) {
        ArrayList result = new ArrayList();
        // The same filter class as remove, used here with the keys and mode 0.
        DatabaseUtils.readLines(path, new PatternFilter(this, keys, result, 0));
        return result;
    }

    // Kind 0 lines match on number and the others on content, so the number list reaches the
    // blocked senders and the content list the blocked contents, as with the database.
    @Override
    public final List queryByNumbers(ArrayList numbers) {
        return queryTable(TABLE_PATH, numbers);
    }

    @Override
    public final List queryByContents(ArrayList contents) {
        return queryTable(TABLE_PATH, contents);
    }

    /** Appends the request as one line. */
    @Override
    public final void save(BlockedMessageRequest request) {
        // A tab or line end inside a field breaks the four-field layout, and parse then returns
        // null for that line.
        String line = request.kind + "\t" + request.number + "\t" + request.content + "\t" + request.pid + "\n";
        File file = new File(TABLE_PATH);
        // Creates the policy directory when it is missing. The result is ignored, so a failure
        // shows up as an IOException below.
        file.getParentFile().mkdirs();
        // true appends, so saving the same request twice writes two identical lines.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(line);
        } catch (IOException e) {
            AasaLogger.error("BlockedContentStore", "save failed: " + e.getMessage());
        }
    }

    /** The revoke step: rewrites the file without the lines that match the request. */
    @Override
    public final void remove(BlockedMessageRequest request) {
        // With no file there is nothing to rewrite, and no empty file is created.
        if (!new File(TABLE_PATH).exists()) {
            return;
        }
        StringBuilder kept = new StringBuilder();
        DatabaseUtils.readLines(TABLE_PATH, new PatternFilter(this, request, kept, 1));
        // false truncates, so the file ends up holding exactly the kept lines.
        try (FileWriter writer = new FileWriter(TABLE_PATH, false)) {
            writer.write(kept.toString());
        } catch (IOException e) {
            AasaLogger.error("BlockedContentStore", "revoke failed: " + e.getMessage());
        }
    }
}
