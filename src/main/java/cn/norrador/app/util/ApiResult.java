package cn.norrador.app.util;

/**
 * The outcome of a location request: whether it succeeded and the raw (WGS-84) coordinates.
 */
public class ApiResult {

    private final boolean success;
    private final double latitude;
    private final double longitude;

    public ApiResult(boolean success, double latitude, double longitude) {
        this.success = success;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public boolean isSuccess() {
        return success;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
