/*
 * Click handler in the new-ticket dialog that submits the trimmed text to /api/ticket/new.json.
 * The request carries the session user's credentials and the tail of the VPN service log file.
 * After sending with activity.sendCallback, it disables the clicked button. If activity.openDialog
 * is set, it also switches that dialog to its loading view and makes it uncancelable.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.raptorgame.gameapp.R;
import org.mivenia.xspeed.activity.TicketActivity;
import org.mivenia.xspeed.api.ApiRequest;
import org.mivenia.xspeed.api.ApiUtil;
import org.mivenia.xspeed.logic.CharonVpnService;
import org.mivenia.xspeed.model.UserVo;

import app.util.StringHelper;
import app.util2.AppUtil;

public class TicketSubmitListener implements View.OnClickListener {

    public final TicketActivity activity;
    public final EditText input;

    public TicketSubmitListener(TicketActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(View v) {
        String content = input.getText().toString().trim();

        // Trimming first means input made only of spaces counts as empty and is rejected here.
        if (content.length() == 0) {
            Toast.makeText(activity, R.string.error_content_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        UserVo user = activity.sessionManager.getUser();

        // Submit to server.
        ApiRequest request = new ApiRequest();
        StringHelper.applyGatewayAndPath(activity.sessionManager, request, "/api/ticket/new.json");
        request.addParam("username", user.username);
        request.addParam("token", user.token);
        request.addParam("platform", "android");
        request.addParam("channel", AppUtil.getChannel(activity));
        request.addParam("alias", "sky");
        request.addParam("fromUser", "true");
        request.addParam("content", content);

        // Append logs.
        String log = "";
        try {
            String filePath = CharonVpnService.getLogFile(activity);
            File logFile = new File(filePath);
            if (logFile.exists()) {
                List<String> lines = new ArrayList<String>(500);

                BufferedReader logBr = new BufferedReader(new FileReader(logFile));
                String currentLine;
                // Keeps the newest 500 lines read so far.
                while (true) {
                    currentLine = logBr.readLine();
                    if (currentLine == null) {
                        break;
                    }

                    lines.add(currentLine);
                    if (lines.size() > 500) {
                        lines.remove(0);
                    }
                }
                logBr.close();

                int lineSize = 250;
                List<String> logLastLines = new ArrayList<String>(lineSize);
                if (lines.size() > lineSize) {
                    logLastLines = lines.subList(lines.size() - lineSize, lines.size());
                } else {
                    logLastLines = lines;
                }

                // Every line, including the last, ends with a newline.
                StringBuilder sb = new StringBuilder();
                for (String line : logLastLines) {
                    sb.append(line);
                    sb.append("\n");
                }

                log = sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        request.addParam("log", log);

        ApiUtil.sendRequest(request, activity.sendCallback);

        // Disable button until a response is received.
        v.setEnabled(false);

        Dialog dialog = activity.openDialog;
        if (dialog != null) {
            ProgressBar loadingProgress = dialog.findViewById(R.id.loading);
            View dialogWrapView = dialog.findViewById(R.id.dialogWrap);

            // Hiding dialogWrap and showing the loading bar, with cancel and outside touch turned
            // off, keeps the user from editing or closing the dialog while the request is out.
            loadingProgress.setVisibility(View.VISIBLE);
            dialogWrapView.setVisibility(View.GONE);

            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
    }
}
