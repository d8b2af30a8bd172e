package cn.norrador.app.dto;

import java.util.List;

/**
 * A page of the user's notice messages.
 */
public class SystemNoticeMessageListDto {

    private String pageCount;
    private String currentPage;
    private List<RecordList> recordList;

    public String getPageCount() {
        return pageCount;
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public List<RecordList> getRecordList() {
        return recordList;
    }

    public static class RecordList {
        private String tag;
        private String extras;
        private String createtime;

        public String getTag() {
            return tag;
        }

        public String getExtras() {
            return extras;
        }

        public String getCreatetime() {
            return createtime;
        }
    }
}
