/*
 * Sends a new FCM registration token to the app's server in two independent POSTs. onNewToken
 * reads the current token and passes it to sendToken. sendToken posts it with the stored
 * authentication tokens first, then with device and UTM referral data. Each post builds its own
 * SessionManager and catches its own exceptions, so a failure in the first still lets the second
 * run.
 */
package com.evroren.celcoin.ClassesAuxiliares;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;

import app.model2.DeviceInfo;
import app.model2.RequestBuilder;
import app.model2.UtmTracker;
import app.network.HttpRequests;
import app.session.CertificateLoader;
import app.session.SessionManager;

import com.utils.AppUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class FCMTokenRefreshListener extends FirebaseMessagingService {

    /**
     * Posts the session's credentials, device info and UTM data built around the new token; any
     * failure is only printed.
     */
    private void postDeviceInfo(String newToken) {
        try {

            // RequestBuilder collects the auth token, the device info holding the new token and
            // the referral data, then serializes them with toJson.
            RequestBuilder oManager = new RequestBuilder();
            SessionManager m_oSessionManager = new SessionManager(this);
            oManager.setAuth(m_oSessionManager.getAuthToken());
            oManager.setDevice(DeviceInfo.create(newToken, this));
            oManager.setReferral(UtmTracker.create(this));
            JSONObject objTable = oManager.toJson();
            CertificateLoader.reportSavedList(this);
            HttpRequests.post(AppUtils.DEVICE_INFO_ENDPOINT, objTable.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void postAuthenticatedToken(String newToken) {
        try {

            JSONObject objTable = new JSONObject();
            JSONObject objSend = new JSONObject();
            SessionManager m_oSessionManager = new SessionManager(this);
            HashMap<String, String> auth = m_oSessionManager.getTokensMap();
            // The stored CfgToken must be a decimal integer. If it is missing or not numeric,
            // parseInt throws, the catch below prints it, and this request is not sent.
            objTable.put("Token", Integer.parseInt(auth.get("CfgToken")));
            objTable.put("AccessToken", auth.get("CfgAccessToken"));
            objSend.put("AuthenticationToken", objTable);
            // The payload has the shape {"AuthenticationToken": {"Token": int, "AccessToken":
            // string}, "RegistrationToken": token}.
            objSend.put("RegistrationToken", newToken);

            CertificateLoader.reportSavedList(this);
            HttpRequests.post(AppUtils.REGISTRATION_TOKEN_ENDPOINT, objSend.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendToken(String newToken) {
        try {
            // The order is fixed: the authenticated token post runs first, then the device info
            // post.
            postAuthenticatedToken(newToken);
            postDeviceInfo(newToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewToken(String token) {
        // The token is read from FirebaseInstanceId rather than taken from the token argument;
        // this value is the one logged and sent.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken( );
        Log.d("GCMTokenRefreshListener", "Refreshed token: " + refreshedToken);
        // Post the new token to the server to complete the registration
        sendToken(refreshedToken);
    }
}
