package cn.norrador.app.dto;

/**
 * Counts of the user's orders in progress and awaiting a review.
 */
public class GetUserOrderNumDto {

    private String ingnum;
    private String ingcommentnum;

    public String getIngnum() {
        return ingnum;
    }

    public String getIngcommentnum() {
        return ingcommentnum;
    }

}
