// Stand-in for NIM UIKit's AitManager: the @ mentions in the message being typed. It watches the
// input text (InputPanel adds it as TextWatcher) and writes inserted @ text through the listener:
// an @robot from tapping a robot's reply, and in team sessions members returned by a member picker
// (result extras "account" and "name" for REQUEST_CODE_AIT_MEMBER).
package com.netease.nim.uikit.ait;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;

import java.util.ArrayList;
import java.util.List;

public class AitManager implements TextWatcher {
    public static final int REQUEST_CODE_AIT_MEMBER = 0x10;
    private final String teamId;
    private final boolean robotEnable;
    private AitTextChangeListener listener;
    private String robotAccount;
    private String robotName;
    private final List<String> members = new ArrayList<>();
    private int caret;

    public AitManager(Context context, String teamId, boolean robotEnable) {
        this.teamId = teamId;
        this.robotEnable = robotEnable;
    }

    public void setTextChangeListener(AitTextChangeListener listener) {
        this.listener = listener;
    }

    public void insertAitRobot(String account, String name, int start) {
        if (!robotEnable) {
            return;
        }
        robotAccount = account;
        robotName = name;
        insert(name, start);
    }

    public String getAitRobot() {
        return robotAccount;
    }

    public String removeRobotAitString(String content, String account) {
        return account.equals(robotAccount) ? content.replace("@" + robotName + " ", "") : content;
    }

    /** Accounts @-ed in a team session (null outside teams). */
    public List<String> getAitTeamMember() {
        return teamId == null ? null : new ArrayList<>(members);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_AIT_MEMBER && resultCode == Activity.RESULT_OK && teamId != null) {
            members.add(data.getStringExtra("account"));
            insert(data.getStringExtra("name"), caret);
        }
    }

    public void reset() {
        robotAccount = null;
        robotName = null;
        members.clear();
    }

    private void insert(String name, int start) {
        String text = "@" + name + " ";
        if (listener != null) {
            listener.onTextAdd(text, start, text.length());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        caret = start + count;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // deleting the @robot text drops the robot
        if (robotName != null && !s.toString().contains("@" + robotName)) {
            robotAccount = null;
            robotName = null;
        }
    }
}
