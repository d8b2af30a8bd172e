package cn.norrador.app.dto;

import java.util.List;

/**
 * The user's profile: name, avatar, counts of fans, points and likes, the point-level badge
 * (map) and the pictures of the user's authentications.
 */
public class BaseUserInfoDto {

    private String nickname;
    private String avatar;
    private String fensinum;
    private String integral;
    private String dianzannum;
    private Map map;
    private List<String> userauthpic;

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getFensinum() {
        return fensinum;
    }

    public String getIntegral() {
        return integral;
    }

    public String getDianzannum() {
        return dianzannum;
    }

    public Map getMap() {
        return map;
    }

    public List<String> getUserauthpic() {
        return userauthpic;
    }

    public static class Map {
        private String num;
        private String jfurl;

        public String getNum() {
            return num;
        }

        public String getJfurl() {
            return jfurl;
        }
    }
}
