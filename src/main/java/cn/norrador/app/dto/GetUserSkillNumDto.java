package cn.norrador.app.dto;

/**
 * Counts of the user's skills in review, published, rejected and closed.
 */
public class GetUserSkillNumDto {

    private String ingnum;
    private String successnum;
    private String failnum;
    private String closenum;

    public String getIngnum() {
        return ingnum;
    }

    public String getSuccessnum() {
        return successnum;
    }

    public String getFailnum() {
        return failnum;
    }

    public String getClosenum() {
        return closenum;
    }

}
