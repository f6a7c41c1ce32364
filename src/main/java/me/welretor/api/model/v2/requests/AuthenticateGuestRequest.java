package me.welretor.api.model.v2.requests;

/**
 * Body of the v2 guest sign-in ({"DeviceId":..}).
 */
public class AuthenticateGuestRequest {

    private String deviceId;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
