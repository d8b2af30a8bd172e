package cn.norrador.app.dto;

public class SystemNoticeMessageListResult {

    private SystemNoticeMessageListDto data;

    public SystemNoticeMessageListDto getData() {
        return data;
    }

}
