package cn.norrador.app.dto;

import java.util.List;

/**
 * A page of a user's album: type "0" holds comma-separated picture URLs, "1" a JSON text
 * with one picture.
 */
public class FUserIDAlbumListPageDto {

    private String recordCount;
    private List<RecordList> recordList;

    public String getRecordCount() {
        return recordCount;
    }

    public List<RecordList> getRecordList() {
        return recordList;
    }

    public static class RecordList {
        private String type;
        private String picture;

        public String getType() {
            return type;
        }

        public String getPicture() {
            return picture;
        }
    }
}
