/*
 * Declares a message attachment whose toJson returns null for either value of send, together with
 * an inner ReceiveInviteBean carrying user, title, category, message type and info fields through
 * getters and setters. The attachment has no fields and never builds or reads a bean, so nothing
 * set on a ReceiveInviteBean affects toJson.
 */
package com.netease.nim.uikit.session.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import java.util.List;

public class ReceiveInviteAttachment implements MsgAttachment {
    @Override
    public String toJson(boolean send) {
        return null;
    }

    /**
     * Non-static inner class, built as attachment.new ReceiveInviteBean(); unlike PaymentCardBean
     * it does not extend MessageTypeBean, so it has no messageType field.
     */
    public class ReceiveInviteBean{

        private String title;
        private String categorytitle;
        private String needuseravatar;
        private int needuserid;
        private String needusernickname;
        private String skilluseravatar;
        private String skillusernickname;
        private int skilluserid;
        /**
         * Unset until setInfo is called, so getInfo returns null on a fresh bean.
         */
        private List<String> info;
        /**
         * Primitive int, so it reads 0 until setMsgtype is called.
         */
        private int msgtype;

        public String getNeeduseravatar() {
            return needuseravatar;
        }

        public void setNeeduseravatar(String needuseravatar) {
            this.needuseravatar = needuseravatar;
        }

        public int getNeeduserid() {
            return needuserid;
        }

        public void setNeeduserid(int needuserid) {
            this.needuserid = needuserid;
        }

        public String getSkilluseravatar() {
            return skilluseravatar;
        }

        public void setSkilluseravatar(String skilluseravatar) {
            this.skilluseravatar = skilluseravatar;
        }

        public String getSkillusernickname() {
            return skillusernickname;
        }

        public void setSkillusernickname(String skillusernickname) {
            this.skillusernickname = skillusernickname;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getNeedusernickname() {
            return needusernickname;
        }

        public void setNeedusernickname(String needusernickname) {
            this.needusernickname = needusernickname;
        }

        public int getSkilluserid() {
            return skilluserid;
        }

        public void setSkilluserid(int skilluserid) {
            this.skilluserid = skilluserid;
        }

        public int getMsgtype() {
            return msgtype;
        }

        public void setMsgtype(int msgtype) {
            this.msgtype = msgtype;
        }

        public String getCategorytitle() {
            return categorytitle;
        }

        public void setCategorytitle(String categorytitle) {
            this.categorytitle = categorytitle;
        }

        public List<String> getInfo() {
            return info;
        }

        /**
         * Stores the caller's list itself, not a copy, so later changes to that list show through
         * getInfo, and null is accepted.
         */
        public void setInfo(List<String> info) {
            this.info = info;
        }
    }
}
