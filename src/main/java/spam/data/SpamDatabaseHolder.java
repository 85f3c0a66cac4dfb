package spam.data;

import com.samsung.aasaservice.policy.database.SpamMessagePolicyDatabase;

import app.schema.DaoFactory;
import app.schema.DaoProvider;
import welrolin.DeviceInfo;
import reflect.types.TypeResolver;

import java.util.HashMap;

/**
 * What the fields hold depends on the constructor. The database form puts the database in cache,
 * which findSpamUrl reads as a Database; the map form puts a DeviceInfo there.
 */
public final class SpamDatabaseHolder {
    public final Object cache;
    public final Object dao;
    public final Object database;

    public SpamDatabaseHolder(HashMap hashMap) {
        this.database = hashMap;
        this.cache = new DeviceInfo();
        this.dao = new TypeResolver(hashMap);
    }

    public SpamDatabaseHolder(SpamMessagePolicyDatabase spamMessagePolicyDatabase) {
        this.cache = spamMessagePolicyDatabase;
        this.dao = new DaoProvider(spamMessagePolicyDatabase, 4);
        this.database = new DaoFactory(spamMessagePolicyDatabase, 5);
    }
}
