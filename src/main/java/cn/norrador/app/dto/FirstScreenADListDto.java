package cn.norrador.app.dto;

import com.google.gson.Gson;

/**
 * One start-screen ad: adsort "1" is an image, else a video; adurl for ordinary screens,
 * adurlfull for tall ones.
 */
public class FirstScreenADListDto {

    private String adsort;
    private String adurl;
    private String adurlfull;

    public String getAdsort() {
        return adsort;
    }

    public String getAdurl() {
        return adurl;
    }

    public String getAdurlfull() {
        return adurlfull;
    }

    /**
     * The ad as a JSON object. Gson writes "&" as a unicode escape, so the text never holds the "&"
     * that separates cached ads.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
