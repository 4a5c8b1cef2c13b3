/*
 * Gives the app one shared entry point to its local greenDAO database, holding the open
 * SQLiteDatabase and the DAOs for logs, messages, delayed messages and recordings. The first call
 * to get() builds the instance, and its init opens the file through DatabaseUpgradeHelper. Opening
 * can run schema migrations, and one of them asks init to backfill the message category column
 * straight afterwards. The other methods are thin query, insert, update and delete wrappers over
 * those DAOs, plus a distinct nickname scan that also refills nicknameMap.
 */
package com.welvilia.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.welvilia.base.WelviLiaApp;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.model.ActionEvent;

import org.greenrobot.greendao.query.QueryBuilder;

import app.welvilia.util.AppLog;

public class DaoHelper {

    private static final String _dbName = "/data-db3";
    public SQLiteDatabase db;
    public LogDao logDao;
    public MessageDao messageDao;
    public MessageDelayDao messageDelayDao;
    public RecordingDao recordingDao;
    public DaoMaster daoMaster;
    public DaoSession daoSession;
    /**
     * Filled only by getMessageNicknames, which clears it and rebuilds it on each call, so it
     * mirrors the list last returned; each key maps to itself.
     */
    public HashMap<String, String> nicknameMap = new HashMap<String, String>();
    private static DaoHelper _instance;

    private DaoHelper() {
        init();
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards; because
     * construction opens the database, the first call does disk work.
     */
    public static DaoHelper get() {
        if (_instance == null)
            _instance = new DaoHelper();
        return _instance;
    }

    /**
     * Opens the file at the given path read-only, as a connection separate from the shared db
     * field; returns null when opening throws SQLiteException.
     */
    public static SQLiteDatabase getDataBase(String dbName) {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(
                    dbName, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
        }
        return db;
    }

    private void init() {
        // The database file path is the app's files directory followed by _dbName.
        String name = WelviLiaApp.getInstance().getFilesDir() + _dbName;
        DatabaseUpgradeHelper
                openHelper = new DatabaseUpgradeHelper(WelviLiaApp.getInstance(),name);
        try {
            // getWritableDatabase is what runs onCreate or onUpgrade, so every migration,
            // including the one that sets MESSAGE_UPGRADE, has finished before the flag is checked
            // below.
            db = openHelper.getWritableDatabase();
        } catch (Exception e) {
        }

        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        logDao = daoSession.getLogDao();
        recordingDao = daoSession.getRecordingDao();
        messageDao = daoSession.getMessageDao();
        messageDelayDao = daoSession.getMessageDelayDao();

        // a schema migration added the new type column; fill it for existing rows
        if(DatabaseUpgradeHelper.MESSAGE_UPGRADE) {
            // The static flag is cleared before the backfill so a later check in this process does
            // not repeat it.
            DatabaseUpgradeHelper.MESSAGE_UPGRADE = false;
            updateMessage();
        }

    }


    public void clearMessageDelayByUser(String from) {
        messageDelayDao.queryBuilder()
                .where(MessageDelayDao.Properties.User.eq(from))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public void clearTimeOutMessageDelay() {
        // The cutoff is now minus 24 hours: 1000*60*60*24 = 86,400,000 ms, which fits in an int
        // before it is subtracted from the long. Rows with an older Time are deleted.
        long time = (System.currentTimeMillis() - 1000 * 60 * 60 * 24);
        messageDelayDao.queryBuilder()
                .where(MessageDelayDao.Properties.Time.lt(time))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Resets every recording of the given type to status 0 and uploadtype -1, and writes all the
     * changes in one transaction through updateInTx; if no row matches, nothing is written.
     */
    public void clearUpload(Integer type) {
        List<Recording> list = recordingDao.queryBuilder()
                .where(RecordingDao.Properties.Type.eq(type)).list();
        if (list != null && !list.isEmpty()) {
            for (Recording recording : list) {
                recording.setStatus(0);
                recording.setUploadtype(-1);
            }
            recordingDao.updateInTx(list);
        }
    }

    /**
     * The Log is built with a null id, and insert fills in the new row key, so the returned value
     * is that key.
     */
    public Long createLog(String message) {
        Log log = new Log(null, message);
        logDao.insert(log);
        return log.getId();
    }

    public void deleteAllLogs() {
        logDao.deleteAll();
    }

    public void deleteAllMessages() {
        messageDao.deleteAll();
    }

    public void deleteRecording(long recordingId) {
        recordingDao.deleteByKey(recordingId);
    }

    /**
     * Returns a raw cursor over all log columns, newest first by _id; the caller owns the cursor
     * and must close it.
     */
    public Cursor getLogCursor() {
        return db.query(logDao.getTablename(),
                logDao.getAllColumns(), null, null, null, null, "_id DESC");
    }

    public List<MessageDelay> getMessageDelay(String from) {
        QueryBuilder<MessageDelay> qb = messageDelayDao.queryBuilder()
                .where(MessageDelayDao.Properties.User.eq(from));
        AppLog.analytics("getMessageDelay user: %s", from);
        qb.orderDesc(MessageDelayDao.Properties.Time);
        return qb.list();
    }

    /**
     * Runs a DISTINCT query on the nickname column only and skips null nicknames. An empty table
     * gives an empty list, because the cursor is already after the last row.
     */
    public List<String> getMessageNicknames() {
        String[] cols = { MessageDao.Properties.Nickname.name };
        Cursor c = db.query(true, messageDao.getTablename(),
                cols, null, null, null, null, null, null);
        List<String> nicknames = new ArrayList<>();
        nicknameMap.clear();
        c.moveToFirst();
        while (!c.isAfterLast()) {
            String nickname = c.getString(0);
            if (nickname != null) {
                nicknameMap.put(nickname,nickname);
                nicknames.add(nickname);
            }
            c.moveToNext();
        }
        c.close();
        return nicknames;
    }

    public List<Message> getMessages() {
        return getMessages(null, null);
    }

    public List<Recording> getRecording(String filename) {
        QueryBuilder<Recording> qb = recordingDao.queryBuilder();
        qb.where(RecordingDao.Properties.Filename.eq(filename));
        return qb.list();
    }

    public List<Recording> getRecordingsByType(Integer type) {
        return recordingDao.queryBuilder()
                .where(RecordingDao.Properties.Type.eq(type))
                .orderAsc(RecordingDao.Properties.Modifydate).list();
    }

    public List<Recording> getRecordingsByTypeAndStatus(Integer type, int status) {
        return recordingDao.queryBuilder()
                .where(RecordingDao.Properties.Type.eq(type), RecordingDao.Properties.Status
                        .eq(status))
                .orderDesc(RecordingDao.Properties.Date).list();
    }

    public Long insertMessage(Message message) {
        messageDao.insert(message);
        return message.getId();
    }

    public Long insertMessageDelay(MessageDelay senderDelay) {
        messageDelayDao.insert(senderDelay);
        return senderDelay.getId();
    }

    public Long insertRecording(Recording recording) {
        try {
            // A failed insert returns null.
            recordingDao.insert(recording);
        } catch (Exception e) {
            return null;
        }
        return recording.getId();
    }

    public boolean recordingExist(String nickname, Date date) {
        QueryBuilder<Recording> qb = recordingDao.queryBuilder();
        qb.where(RecordingDao.Properties.Nickname.eq(nickname),
                RecordingDao.Properties.Date.eq(date));
        // True only when some row has this nickname and exactly this Date value.
        return qb.list().size() > 0;
    }

    /**
     * Recomputes newtype from the stored type with ActionEvent.categoryOf for every message, then
     * writes each row back one at a time. init calls it after the migration that added the column
     * with default -1.
     */
    public void updateMessage(){
        List<Message> messages = getMessages();
        if (messages == null || messages.size() == 0){
            return;
        }
        for (Message m : messages){
            m.setNewtype(ActionEvent.categoryOf(m.getType()));
            messageDao.update(m);
        }
    }

    public void updateRecording(Recording recording) {
        recordingDao.update(recording);
    }

    /**
     * Filters on newtype, on nickname, or on both, and always orders newest Time first; with both
     * arguments null, it returns every message.
     */
    public List<Message> getMessages(String type, String nickname) {
        QueryBuilder<Message> qb = messageDao.queryBuilder();
        AppLog.analytics("getMessages type: %s, nick: %s",type, nickname);
        if (type != null || nickname != null) {
            if (nickname == null) {
                // type arrives as text and is parsed here, so a non-numeric value throws
                // NumberFormatException.
                int typeInt = Integer.valueOf(type);
                qb.where(MessageDao.Properties.Newtype.eq(typeInt));
            } else if (type == null)
                qb.where(MessageDao.Properties.Nickname.eq(nickname));
            else
                qb.where(MessageDao.Properties.Newtype.eq(type),
                        MessageDao.Properties.Nickname.eq(nickname));
        }
        qb.orderDesc(MessageDao.Properties.Time);
        return qb.list();
    }

    /**
     * Sets status and uploadtype on every recording with this file name, in one transaction; if no
     * row matches, nothing is written.
     */
    public void updateRecording(String filename, int status, int uploadtype) {
        List<Recording> list = recordingDao.queryBuilder()
                .where(RecordingDao.Properties.Filename.eq(filename)).list();
        if (list != null && !list.isEmpty()) {
            for (Recording recording : list) {
                recording.setStatus(status);
                recording.setUploadtype(uploadtype);
            }
            recordingDao.updateInTx(list);
        }
    }

    public boolean recordingExist(String filename) {
        return getRecording(filename).size() > 0;
    }

    public List<String> getMessageTypes() {
        return null;
    }
}
