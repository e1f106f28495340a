/*
 * Maps Noti objects to rows of the NOTI SQLite table for greenDAO, keyed by the Long id.
 * createTable and dropTable manage the schema. The two bindValues overloads write an entity into a
 * statement, readEntity and readKey read from a cursor, and updateKeyAfterInsert copies the new
 * row id back. Column order is shared by Properties, the CREATE TABLE text, the bind indices and
 * the cursor offsets, so a column change must update all four.
 */
package com.cmcm.android_plugins.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.cmcm.android_plugins.noti.Noti;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "NOTI".
*/
public class NotiDao extends AbstractDao<Noti, Long> {

    public static final String TABLENAME = "NOTI";

    /**
     * Properties of entity Noti.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 5 equal the cursor offsets in readEntity; each bind index is the ordinal
         * plus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * NOTI_TYPE_ID is UNIQUE in the table, so a plain insert that repeats a non-null value
         * violates the constraint; several null values are allowed.
         */
        public final static Property NotiTypeId = new Property(1, Long.class, "notiTypeId", false, "NOTI_TYPE_ID");
        public final static Property When = new Property(2, Long.class, "when", false, "WHEN");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property Deeplink = new Property(5, String.class, "deeplink", false, "DEEPLINK");
    }


    public NotiDao(DaoConfig config) {
        super(config);
    }
    
    public NotiDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // true gives CREATE TABLE IF NOT EXISTS "NOTI" (...), so running this again on a database
        // that already has the table raises no error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on _id stops SQLite from reusing the ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"NOTI\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NOTI_TYPE_ID\" INTEGER UNIQUE ," + // 1: notiTypeId
                "\"WHEN\" INTEGER," + // 2: when
                "\"TITLE\" TEXT," + // 3: title
                "\"CONTENT\" TEXT," + // 4: content
                "\"DEEPLINK\" TEXT);"); // 5: deeplink
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping the table from a database that lacks it throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTI\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Noti entity) {
        // The statement is reused and a null field skips its bind, so without clearing first the
        // previous entity's value would stay in that slot in place of NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves slot 1 NULL, and on insert SQLite assigns the next id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long notiTypeId = entity.getNotiTypeId();
        if (notiTypeId != null) {
            stmt.bindLong(2, notiTypeId);
        }
 
        Long when = entity.getWhen();
        if (when != null) {
            stmt.bindLong(3, when);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
 
        String deeplink = entity.getDeeplink();
        if (deeplink != null) {
            stmt.bindString(6, deeplink);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Noti entity) {
        // Same binding as the DatabaseStatement overload above; the two must stay identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long notiTypeId = entity.getNotiTypeId();
        if (notiTypeId != null) {
            stmt.bindLong(2, notiTypeId);
        }
 
        Long when = entity.getWhen();
        if (when != null) {
            stmt.bindLong(3, when);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
 
        String deeplink = entity.getDeeplink();
        if (deeplink != null) {
            stmt.bindString(6, deeplink);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin, and offset+0 is _id; a
        // NULL _id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Noti readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first because getLong on NULL would not give null,
        // and the entity uses null to mark an absent value.
        Noti entity = new Noti( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // notiTypeId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // when
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // deeplink
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Noti entity, int offset) {
        // Refills an existing entity in place, overwriting every field including with nulls, using
        // the same offsets as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNotiTypeId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setWhen(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDeeplink(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Noti entity, long rowId) {
        // Copies the row id SQLite assigned into the entity so it can later be updated or deleted
        // by key; the first insert into a new table sets it to 1.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Noti entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Noti entity) {
        // Unlike getKey, this needs a non-null entity; a null id counts as no key, as for an
        // entity not yet inserted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
