/*
 * Declares storage for blocked-message requests: save, remove, and look up by lists of sender
 * numbers or contents.
 */
package welrolin;

import java.util.ArrayList;
import java.util.List;

public interface BlockedMessageDao {
    void save(BlockedMessageRequest request);

    List queryByNumbers(ArrayList numbers);

    List queryByContents(ArrayList contents);

    void remove(BlockedMessageRequest request);
}
