package stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.util4.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mivenia.xspeed.api.ApiRequest;
import org.mivenia.xspeed.api.ApiResult;
import org.mivenia.xspeed.api.ApiUtil;
import org.mivenia.xspeed.model.UserVo;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiServerReachTest {

    @Test
    public void appRequestReachesServerPastBuiltInHost() throws Exception {
        ApiServer server = ApiServer.start(0);
        try {
            // a built-in host (this machine, port 80: nothing listens) first, then the stand-in
            ApiRequest request = new ApiRequest();
            request.addGateway("host1.example");
            request.addGateway("127.0.0.1:" + server.port());
            request.setPath(ApiRequest.PATH_AUTO_REGISTER);
            request.addParam("username", "sky_reach_android");
            request.addParam("deviceId", "device-1");
            request.addParam("secret", CommonUtils.md5Hex("sky_reach_android" + "device-1"));

            ApiResult result = ApiUtil.getHttpResultSync(request);
            assertTrue(result.isSuccess());
            UserVo user = (UserVo) result.getData();
            assertEquals("sky_reach_android", user.username);
            assertTrue(user.trial);

            request.addParam("secret", "wrong");
            ApiResult refused = ApiUtil.getHttpResultSync(request);
            assertFalse(refused.isSuccess());
            assertEquals("注册校验失败", refused.getErrorMsg());
        } finally {
            server.stop();
        }
    }
}
