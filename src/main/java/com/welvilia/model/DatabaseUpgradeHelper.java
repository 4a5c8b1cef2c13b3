/*
 * Decides how an existing database file is brought to the current schema when it is opened. Files
 * older than version 9 are wiped and rebuilt. Newer files get each versioned migration above their
 * version, applied in ascending order. The version 12 step raises a static flag that DaoHelper
 * reads to backfill message data.
 */
package com.welvilia.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.greendao.database.Database;

public class DatabaseUpgradeHelper extends DaoMaster.OpenHelper {

    /**
     * Set to true by MigrationV12 while the database is opening, then read and reset by
     * DaoHelper.init.
     */
    public static boolean MESSAGE_UPGRADE = false;

    public DatabaseUpgradeHelper(Context context, String name) {
        super(context, name);
    }

    private List<Migration> getMigrations() {
        List<Migration> migrations = new ArrayList<Migration>();

        migrations.add(new MigrationV10());
        migrations.add(new MigrationV11());
        migrations.add(new MigrationV12());

        // Sorting by version keeps the migrations oldest first, whatever order they were added in.
        Collections.sort(migrations, new Comparator<Migration>() {
            @Override
            public int compare(Migration first, Migration second) {
                return first.getVersion().compareTo(second.getVersion());
            }
        });
        return migrations;
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // Below version 9 all tables are dropped and recreated, so stored data is lost. For
        // example, oldVersion 10 instead runs only V11 and V12.
        if (oldVersion < 9) {
            DaoMaster.dropAllTables(db, true);
            onCreate(db);
        } else {
            for (Migration migration : getMigrations()) {
                if (oldVersion < migration.getVersion()) {
                    migration.runMigration(db);
                }
            }
        }
    }

    private interface Migration {
        public Integer getVersion();

        public void runMigration(Database db);
    }

    private static class MigrationV10 implements Migration {

        @Override
        public Integer getVersion() {
            return 10;
        }

        @Override
        public void runMigration(Database db) {
            db.execSQL("ALTER TABLE RECORDING ADD COLUMN " + RecordingDao.Properties.
                    Modifydate.columnName + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE RECORDING ADD COLUMN " + RecordingDao.Properties.Size
                    .columnName + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE RECORDING ADD COLUMN " + RecordingDao.Properties.
                    Status.columnName + " INTEGER DEFAULT 0");
            // Existing rows get uploadtype 1, the same default the ten-argument Recording
            // constructor uses.
            db.execSQL("ALTER TABLE RECORDING ADD COLUMN " + RecordingDao.Properties.
                    Uploadtype.columnName + " INTEGER DEFAULT 1");
        }
    }

    private static class MigrationV11 implements Migration {

        @Override
        public Integer getVersion() {
            return 11;
        }

        @Override
        public void runMigration(Database db) {
            // false means the table is created without an IF NOT EXISTS clause.
            MessageDelayDao.createTable(db, false);
        }
    }

    private static class MigrationV12 implements Migration {

        @Override
        public Integer getVersion() {
            return 12;
        }

        @Override
        public void runMigration(Database db) {
            db.execSQL("ALTER TABLE MESSAGE ADD COLUMN " + MessageDao.Properties.
                    Newtype.columnName + " INTEGER DEFAULT -1");
            DatabaseUpgradeHelper.MESSAGE_UPGRADE = true;
        }
    }

}
