/*
 * Click handler on the ticket detail screen that sends the typed reply to /api/ticket/reply.json
 * for activity.ticketId. The request carries the session user's username and token plus fixed
 * platform, alias and fromUser values. The response goes to activity.replyCallback.
 */
package app.ui;

import android.view.View;
import android.widget.Toast;

import org.raptorgame.gameapp.R;
import org.mivenia.xspeed.activity.TicketDetailActivity;
import org.mivenia.xspeed.api.ApiRequest;
import org.mivenia.xspeed.api.ApiUtil;
import org.mivenia.xspeed.model.UserVo;

import app.util.StringHelper;
import app.util2.AppUtil;

public class TicketReplyListener implements View.OnClickListener {

    public final TicketDetailActivity activity;

    public TicketReplyListener(TicketDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String content = activity.replyInput.getText().toString();
        // Only a completely empty input is rejected; the text is not trimmed, so a reply made only
        // of spaces is sent as it is.
        if (!content.equals("")) {
            // getUser is used without a null check, so this path needs a logged-in session.
            UserVo user = activity.sessionManager.getUser();

            // Submit to server.
            ApiRequest request = new ApiRequest();
            StringHelper.applyGatewayAndPath(activity.sessionManager, request, "/api/ticket/reply.json");
            request.addParam("username", user.username);
            request.addParam("token", user.token);
            request.addParam("platform", "android");
            request.addParam("channel", AppUtil.getChannel(activity));
            request.addParam("alias", "sky");
            request.addParam("ticketId", activity.ticketId);
            request.addParam("fromUser", "true");
            request.addParam("content", content);

            ApiUtil.sendRequest(request, activity.replyCallback);

            // Disable button until a response is received.
            activity.replyButton.setEnabled(false);
        } else {
            Toast.makeText(activity, R.string.error_content_empty, Toast.LENGTH_SHORT).show();
        }
    }
}
