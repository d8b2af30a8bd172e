package cn.norrador.app.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.norrador.app.MainApp;
import cn.norrador.app.entity.ChatParamInfo;

import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.WhereCondition;

import java.util.List;

/**
 * The app's store of conversation params (database chat_param.db, table of ChatParamInfoDao).
 */
public class ChatParamInfoManager {
    private static ChatParamInfoManager instance;
    private final Context context;
    private final ChatParamInfoDao dao;

    private ChatParamInfoManager(Context context) {
        this.context = context;
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context, "chat_param.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                ChatParamInfoDao.createTable(new StandardDatabase(db), false);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // version 1 is the only schema
            }
        };
        dao = new ChatParamInfoDao(new DaoConfig(new StandardDatabase(helper.getWritableDatabase()),
                ChatParamInfoDao.class));
    }

    /** The store of the running app. */
    public static synchronized ChatParamInfoManager getInstance() {
        if (instance == null || instance.context != MainApp.getInstance()) {
            if (instance != null) {
                instance.dao.getDatabase().close();
            }
            instance = new ChatParamInfoManager(MainApp.getInstance());
        }
        return instance;
    }

    /** The first record matching all conditions, or null. */
    public ChatParamInfo query(WhereCondition condition, WhereCondition... more) {
        List<ChatParamInfo> found = dao.queryBuilder().where(condition, more).limit(1).list();
        return found.isEmpty() ? null : found.get(0);
    }

    public void update(ChatParamInfo info) {
        dao.update(info);
    }

    /** Stores param as the user's params of the conversation with account (replacing older ones). */
    public void save(String userId, String account, String param) {
        ChatParamInfo info = query(ChatParamInfoDao.Properties.UserId.eq(userId),
                ChatParamInfoDao.Properties.Account.eq(account));
        if (info == null) {
            info = new ChatParamInfo();
            info.setUserId(userId);
            info.setAccount(account);
            info.setParam(param);
            dao.insert(info);
        } else {
            info.setParam(param);
            dao.update(info);
        }
    }
}
