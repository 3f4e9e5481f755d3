/*
 * Reports VPN connection outcomes to the server. getErrorStatus turns a VpnStateService.ErrorState
 * into an ApiConstant error code. setConnectStatus takes such a code with a state value and, after
 * a four-second delay on the given handler, sends a connect-stat request for the stored user.
 */
package org.mivenia.xspeed.api;

import android.content.Context;
import android.os.Handler;

import app.model.AppPrefs;
import app.util.StringHelper;
import app.util2.AppUtil;

import java.text.DecimalFormat;

import org.mivenia.xspeed.logic.VpnStateService;
import org.mivenia.xspeed.model.UserVo;

public class ApiStatUtil {

    public static int getErrorStatus(VpnStateService.ErrorState errorState, Context context) {

        // errorState must not be null, because switching on a null enum throws
        // NullPointerException.
        switch (errorState) {

            case NO_ERROR:

                return ApiConstant.ERROR_NO_ERROR;

            case GENERIC_ERROR:

                // Only GENERIC_ERROR reads the error log: text containing the TUN build failure
                // message yields 97, anything else, including a null log, yields 98.
                String errorLog = AppUtil.readErrorLog(context);

                if (errorLog != null && errorLog.contains("failed to build TUN device")) {
                    return ApiConstant.ERROR_TUN;
                }

                return ApiConstant.ERROR_GENERIC_ERROR;

            case AUTH_FAILED:

                return ApiConstant.ERROR_AUTH_FAILED;

            case PEER_AUTH_FAILED:

                return ApiConstant.ERROR_PEER_AUTH_FAILED;

            case LOOKUP_FAILED:

                return ApiConstant.ERROR_LOOKUP_FAILED;

            case UNREACHABLE:

                return ApiConstant.ERROR_UNREACHABLE;

            case CERTIFICATE_UNAVAILABLE:

                return ApiConstant.ERROR_CERTIFICATE_UNAVAILABLE;

            case VIP_EXPIRED:

                return ApiConstant.ERROR_VIP_EXPIRED;
            case ACQUIRE_FAIL:
                return ApiConstant.ERROR_ACQUIRE;
        }

        // Any enum constant without a case above also reports ERROR_GENERIC_ERROR.
        return ApiConstant.ERROR_GENERIC_ERROR;
    }

    public static void setConnectStatus(final Context context, Handler handler, final AppPrefs config, final String gateway, final int status, final int errorStatus) {

        // The request is built when the runnable runs, 4000 ms later on the handler's thread, so
        // it uses the user stored at that moment, not at call time.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                UserVo user = AppPrefs.getInstance(context).getUser();

                // With no stored user nothing is sent.
                if (user == null) return;

                ApiRequest request = new ApiRequest();
                StringHelper.applyGatewayAndPath(config, request, ApiRequest.PATH_SET_CONNECT_STAT);
                request.addParam(ApiConstant.FIELD_USERNAME, user.username);
                request.addParam(ApiConstant.FIELD_TOKEN, user.token);
                request.addParam(ApiConstant.FIELD_PLATFORM, ApiConstant.PLATFORM);
                request.addParam(ApiConstant.FIELD_CHANNEL, AppUtil.getChannel(context));

                DecimalFormat twoDecimalFormat = AppUtil.twoDecimalFormat;
                request.addParam(ApiConstant.FIELD_ALIAS, ApiConstant.ALIAS_SKY);
                request.addParam("geo", config.prefs.getString("KEY_GEO", ""));

                // addParam drops a null gateway, so the request then carries no gateway field.
                request.addParam("gateway", gateway);
                // Both codes go out as decimal strings, e.g. status 1 with a TUN failure gives
                // state "1" and errorState "97".
                request.addParam("state", String.valueOf(status));
                request.addParam("errorState", String.valueOf(errorStatus));
                request.addParam("version", String.valueOf(AppUtil.getVersionCode(context)));

                // Sends the inverse of isAllowAll: when all traffic is allowed, smartRoute is
                // "false".
                request.addParam("smartRoute", String.valueOf(!config.isAllowAll()));

                // No callback is passed, so the reply is not handled here.
                ApiUtil.sendRequest(request, null);
            }
        }, 4000);
    }

}
