package cn.norrador.app.dto;

import java.util.List;

/**
 * A page of system notices.
 */
public class SystemNoticeListDto {

    private List<Record> recordList;

    public List<Record> getRecordList() {
        return recordList;
    }

    public static class Record {
        private String id;
        private String title;
        private String icon;
        private String createtime;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getIcon() {
            return icon;
        }

        public String getCreatetime() {
            return createtime;
        }
    }
}
