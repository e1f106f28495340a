/*
 * Holds the greenDAO session for the Noti entity. The constructor clones the NotiDao config taken
 * from the map, gives the clone an identity scope of the requested type, builds NotiDao on it and
 * registers it for Noti. clear empties that identity scope and drops the entities it has cached.
 */
package com.cmcm.android_plugins.dao;

import com.cmcm.android_plugins.noti.Noti;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig notiDaoConfig;

    private final NotiDao notiDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must contain an entry for NotiDao, or get returns null and the constructor
        // throws.
        notiDaoConfig = daoConfigMap.get(NotiDao.class).clone();
        notiDaoConfig.initIdentityScope(type);

        notiDao = new NotiDao(notiDaoConfig, this);

        registerDao(Noti.class, notiDao);
    }
    
    public void clear() {
        notiDaoConfig.clearIdentityScope();
    }

    public NotiDao getNotiDao() {
        return notiDao;
    }

}
