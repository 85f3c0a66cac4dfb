package app.schema;

import e.o_2;

public final class SyntheticHelper {
    private SyntheticHelper() {
    }

    /** Casts an element of the database's callback list to the callback type. */
    public static o_2.Callback castCallback(Object obj) {
        return (o_2.Callback) obj;
    }
}
