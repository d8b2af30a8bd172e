package cn.norrador.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.norrador.app.entity.ChatParamInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CHAT_PARAM_INFO" (greenDAO).
 */
public class ChatParamInfoDao extends AbstractDao<ChatParamInfo, Long> {

    public static final String TABLENAME = "CHAT_PARAM_INFO";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property Account = new Property(2, String.class, "account", false, "ACCOUNT");
        public final static Property Param = new Property(3, String.class, "param", false, "PARAM");
    }

    public ChatParamInfoDao(DaoConfig config) {
        super(config);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_PARAM_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"USER_ID\" TEXT," +
                "\"ACCOUNT\" TEXT," +
                "\"PARAM\" TEXT);");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, ChatParamInfo entity) {
        stmt.clearBindings();
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        if (entity.getUserId() != null) {
            stmt.bindString(2, entity.getUserId());
        }
        if (entity.getAccount() != null) {
            stmt.bindString(3, entity.getAccount());
        }
        if (entity.getParam() != null) {
            stmt.bindString(4, entity.getParam());
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ChatParamInfo entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public ChatParamInfo readEntity(Cursor cursor, int offset) {
        ChatParamInfo entity = new ChatParamInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ChatParamInfo entity, int offset) {
        entity.setId(readKey(cursor, offset));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAccount(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setParam(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(ChatParamInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ChatParamInfo entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(ChatParamInfo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
