// Stand-in for the database library's database builder.
package database;

import android.content.Context;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import spam.data.Migration;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class DatabaseBuilder {
    public final Context context;
    public final Class cls;
    public final String name;
    public final List<Migration> migrations = new ArrayList<>();
    // allow queries on the main thread
    public boolean allowMainThreadQueries;
    public Executor queryExecutor;

    public DatabaseBuilder(Context context, Class cls, String name) {
        this.context = context;
        this.cls = cls;
        this.name = name;
    }

    public DatabaseBuilder addMigrations(Migration... added) {
        migrations.addAll(Arrays.asList(added));
        return this;
    }

    /**
     * Creates the generated <Class>_Impl, wires it to the configuration and opens it. The parent
     * folders of an absolute database path are created first.
     */
    public RoomDatabase build() {
        if (queryExecutor == null) {
            queryExecutor = Executors.newCachedThreadPool(new ThreadFactoryBuilder().setDaemon(true).setNameFormat("db-query-%d").build());
        }
        File parent = new File(name).getParentFile();
        if (name.startsWith(File.separator) && parent != null) {
            parent.mkdirs();
        }
        String implName = cls.getName() + "_Impl";
        RoomDatabase database;
        try {
            database = (RoomDatabase) Class.forName(implName, true, cls.getClassLoader()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create an instance of " + implName, e);
        }
        database.init(new DatabaseConfiguration(context, name, new ArrayList<>(migrations), allowMainThreadQueries, queryExecutor));
        // Opening the database here in build() differs from Room, whose built database stays
        // closed until the first query or transaction opens it through the open helper.
        database.openHelper.getWritableDatabase();
        return database;
    }
}
