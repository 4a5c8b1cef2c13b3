/*
 * Groups one DAO per entity (log, message, delayed message, recording) over a shared database
 * connection. Each DAO is built from its own copy of the configuration the caller passes in. The
 * session registers every DAO under its entity class and can empty all identity caches at once
 * with clear().
 */
package com.welvilia.model;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig messageDaoConfig;
    private final DaoConfig messageDelayDaoConfig;
    private final DaoConfig recordingDaoConfig;
    private final DaoConfig logDaoConfig;

    private final LogDao logDao;
    private final MessageDao messageDao;
    private final MessageDelayDao messageDelayDao;
    private final RecordingDao recordingDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Each config is cloned so this session gets its own identity scope, not shared with the
        // map's original; initIdentityScope then sets up the cache kind given by type.
        logDaoConfig = daoConfigMap.get(LogDao.class).clone();
        logDaoConfig.initIdentityScope(type);

        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);

        messageDelayDaoConfig = daoConfigMap.get(MessageDelayDao.class).clone();
        messageDelayDaoConfig.initIdentityScope(type);

        recordingDaoConfig = daoConfigMap.get(RecordingDao.class).clone();
        recordingDaoConfig.initIdentityScope(type);

        logDao = new LogDao(logDaoConfig, this);
        messageDao = new MessageDao(messageDaoConfig, this);
        messageDelayDao = new MessageDelayDao(messageDelayDaoConfig, this);
        recordingDao = new RecordingDao(recordingDaoConfig, this);

        // Registration maps each entity class to its DAO, so the base session's generic entity
        // operations can find it.
        registerDao(Log.class, logDao);
        registerDao(Message.class, messageDao);
        registerDao(MessageDelay.class, messageDelayDao);
        registerDao(Recording.class, recordingDao);
    }
    
    /**
     * Empties the cached entities of all four DAOs; the rows in the database are left as they are.
     */
    public void clear() {
        logDaoConfig.clearIdentityScope();
        messageDaoConfig.clearIdentityScope();
        messageDelayDaoConfig.clearIdentityScope();
        recordingDaoConfig.clearIdentityScope();
    }

    public LogDao getLogDao() {
        return logDao;
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

    public MessageDelayDao getMessageDelayDao() {
        return messageDelayDao;
    }

    public RecordingDao getRecordingDao() {
        return recordingDao;
    }

}
