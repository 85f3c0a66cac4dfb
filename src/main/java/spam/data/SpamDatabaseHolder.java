/*
 * Holds three untyped references whose roles depend on the constructor. From a HashMap, database
 * is the map, cache is a new DeviceInfo and dao an AiSpamFilterAdapter over the map. From a
 * SpamMessagePolicyDatabase, cache is the database itself, which findSpamUrl casts to
 * RoomDatabase, with an insert adapter in dao and a delete adapter in database.
 */
package spam.data;

import com.samsung.aasaservice.policy.database.SpamMessagePolicyDatabase;

import ai.AiSpamFilterAdapter;
import schema.EntityDeleteAdapter;
import schema.EntityInsertAdapter;
import welrolin.DeviceInfo;

import java.util.HashMap;

public final class SpamDatabaseHolder {
    public final Object cache;
    public final Object dao;
    public final Object database;

    public SpamDatabaseHolder(HashMap hashMap) {
        this.database = hashMap;
        this.cache = new DeviceInfo();
        this.dao = new AiSpamFilterAdapter(hashMap);
    }

    public SpamDatabaseHolder(SpamMessagePolicyDatabase spamMessagePolicyDatabase) {
        this.cache = spamMessagePolicyDatabase;
        this.dao = new EntityInsertAdapter(spamMessagePolicyDatabase, 4);
        this.database = new EntityDeleteAdapter(spamMessagePolicyDatabase, 5);
    }
}
