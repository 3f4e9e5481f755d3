/*
 * Parsed server reply holding a status code, an optional message and an optional BaseVo payload;
 * status 0 counts as success, and because the int field starts at 0 a result whose status was
 * never set also reports success.
 */
package org.mivenia.xspeed.api;

import app.model.BaseVo;

public class ApiResult {

    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_VIP_EXPIRED = -11;

    private int status;
    private String msg;
    private BaseVo data;

    public int getStatus() {
        return status;
    }

    public BaseVo getData() {
        return data;
    }

    public String getErrorMsg() {
        // Non-empty fallback for error display, unlike getMsg, which falls back to an empty
        // string.
        if (msg == null || msg.length() == 0) return "发生错误";
        return msg;
    }

    public String getMsg() {
        if (msg == null || msg.length() == 0) return "";
        return msg;
    }

    public boolean isSuccess() {
        return status == STATUS_SUCCESS;
    }

    public void setData(BaseVo data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
