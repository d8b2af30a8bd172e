package cn.norrador.app.entity;

/**
 * The order params (JSON) of one conversation of one user: who needs, who serves, the category,
 * call switches. Stored by ChatParamInfoDao.
 */
public class ChatParamInfo {
    private Long id;
    private String userId;
    private String account;
    private String param;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }
}
