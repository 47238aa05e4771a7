/*
 * Builds the app's single Room database by hand. It fills a DatabaseConfiguration, loads the
 * AppDataBase_Impl subclass by name through reflection, and initialises it with that
 * configuration. getInstance creates the database lazily under a class lock and keeps it in a
 * volatile field, so every caller gets the same object. A version 1 file is moved to version 2 by
 * MIGRATION_1_2, which empties the list table before adding its new column. After the build, a
 * LiveData flag is posted true if the database file already exists on disk.
 */
package com.bridetra.dev.data.db;

import android.app.ActivityManager;
import android.content.Context;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.lifecycle.MutableLiveData;
import androidx.room.DatabaseConfiguration;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import java.util.Collections;
import java.util.concurrent.Executor;

public abstract class AppDataBase extends RoomDatabase {

    /**
     * データベース名
     */
    private static final String databaseName = "app_database";

    /**
     * Assigned only after buildDatabase and updateDatabaseCreated both finish. Because the field
     * is volatile, threads that skip the lock see the fully built object.
     */
    private static volatile AppDataBase instance;

    /**
     * データベース定義
     */
    public abstract MyCyrozoListDao myCyrozoListInfoDao();
    public abstract ShootNumberDao shootNumberDao();

    /**
     * データベースの初期化
     */
    private static AppDataBase buildDatabase(final Context context) {
        // MIGRATION_1_2 is declared further down, but it is a static field, so class
        // initialisation has already set it by the time this method runs.
        RoomDatabase.MigrationContainer migrationContainer = new RoomDatabase.MigrationContainer();
        Migration[] migrations = new Migration[] {MIGRATION_1_2};
        migrationContainer.addMigrations(migrations);
        if (context == null) {
            throw new IllegalArgumentException("Cannot provide null context for the database.");
        }
        Executor executor = ArchTaskExecutor.getIOThreadExecutor();
        FrameworkSQLiteOpenHelperFactory factory = new FrameworkSQLiteOpenHelperFactory();
        // Journal mode depends on whether the device is low on RAM
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Write-ahead logging is used only when the ActivityManager exists and reports a device that is not low
        // on RAM. A null manager gets TRUNCATE, the same as a low-RAM device.
        RoomDatabase.JournalMode journalMode = activityManager != null && !activityManager.isLowRamDevice() ? RoomDatabase.JournalMode.WRITE_AHEAD_LOGGING : RoomDatabase.JournalMode.TRUNCATE;
        // The arguments are positional and must follow this DatabaseConfiguration constructor's
        // order exactly. The same IO executor is passed for both queries and transactions, and the
        // type converter list is empty.
        DatabaseConfiguration configuration = new DatabaseConfiguration(context, databaseName, factory,
                migrationContainer, null, true, journalMode, executor, executor, false, false, true, null, null,
                null, null, null, Collections.emptyList());

        // Load the generated implementation class
        String packageName = AppDataBase.class.getPackage().getName();
        String canonicalName = AppDataBase.class.getCanonicalName();
        // For example, package com.bridetra.dev.data.db and canonical name
        // com.bridetra.dev.data.db.AppDataBase give AppDataBase_Impl. A nested Outer.Inner would
        // become Outer_Inner_Impl.
        String implName = (!packageName.isEmpty() ? canonicalName.substring(packageName.length() + 1) : canonicalName)
                .replace('.', '_') + "_Impl";
        AppDataBase database;
        try {
            // forName initialises the class through AppDataBase's own loader, and newInstance
            // calls its no-argument constructor.
            database = (AppDataBase) Class.forName(packageName.isEmpty() ? implName : packageName + "." + implName, true,
                    AppDataBase.class.getClassLoader()).newInstance();
        } catch (ClassNotFoundException e) {
            // Each reflection failure becomes an unchecked RuntimeException, so getInstance throws
            // and instance stays null. A later call tries the whole build again.
            throw new RuntimeException("cannot find implementation for " + AppDataBase.class.getCanonicalName()
                    + ". " + implName + " does not exist");
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Cannot access the constructor" + AppDataBase.class.getCanonicalName());
        } catch (InstantiationException e) {
            throw new RuntimeException("Failed to create an instance of " + AppDataBase.class.getCanonicalName());
        }
        // Hands the configuration to the subclass, which creates its open helper from it.
        database.init(configuration);
        return database;
    }

    /**
     * バージョン更新時
     */
    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Every existing row is deleted before the column is added, so entries saved under
            // version 1 do not survive the upgrade.
            database.execSQL("DELETE FROM tb_info_of_myzukan_list ");
            // The new column is nullable TEXT, which matches the linne_id column that
            // AppDataBase_Impl expects when it validates the schema after migrating.
            database.execSQL("ALTER TABLE tb_info_of_myzukan_list  ADD COLUMN linne_id text");
        }
    };

    /**
     * データーベースを返す
     */
    public static AppDataBase getInstance(final Context context) {
        // Double-Checked Locking
        if (instance == null) {
            synchronized (AppDataBase.class) {
                if (instance == null) {
                    // If buildDatabase throws, nothing is assigned and the lock is released for
                    // the next attempt.
                    AppDataBase database = buildDatabase(context);
                    // This runs once, inside the lock, before the database is published.
                    database.updateDatabaseCreated(context);
                    instance = database;
                }
            }
        }
        return instance;
    }

    /********************************************************************************************
     * 初回起動時のデーターベース作成を判定する
     ********************************************************************************************/

    /**
     * Check whether the database already exists
     */
    private void updateDatabaseCreated(final Context context) {
        // getDatabasePath only resolves the path, and exists() checks the file. On a first install
        // nothing has opened the database yet, so the file is absent and the flag is not posted.
        if (context.getDatabasePath(databaseName).exists()) {
            setDatabaseCreated();
        }
    }

    /**
     * データーベースの作成の有無を返す
     */
    private final MutableLiveData<Boolean> mIsDatabaseCreated = new MutableLiveData<>();

    /**
     * postValue may be called from any thread and delivers the value on the main thread later, so
     * this works when getInstance runs on a worker thread.
     */
    private void setDatabaseCreated() {
        mIsDatabaseCreated.postValue(true);
    }

}
