package cn.norrador.app.dto;

public class SystemNoticeListResult {

    private SystemNoticeListDto data;

    public SystemNoticeListDto getData() {
        return data;
    }

}
