/*
 * Produces the JSON text of a message attachment by serializing a freshly made PaymentCardBean
 * with Gson. PaymentCardBean adds its own fields to the messageType field it inherits from
 * MessageTypeBean, and both are inner classes of PaymentAttachment. The attachment keeps no
 * fields, so values set on any other bean never reach toJson: every call serializes a new bean
 * holding only default values.
 */
package com.netease.nim.uikit.session.extension;

import com.google.gson.Gson;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * Implements MsgAttachment through its only method, toJson, and holds no state of its own.
 */
public class PaymentAttachment implements MsgAttachment {
    @Override
    public String toJson(boolean send) {
        // A new bean has null strings and zero numbers, and Gson leaves out null fields by
        // default, so the result holds only the numeric fields at zero, e.g. "amount":0.0 and
        // "paystatus":0, with no title or messageType key.
        return new Gson().toJson(new PaymentCardBean());
    }

    /**
     * Non-static inner class, so creating one needs an enclosing PaymentAttachment, as in
     * attachment.new MessageTypeBean(); it carries one String that stays null until setMessageType
     * is called.
     */
    public class MessageTypeBean {
        private String messageType;

        public String getMessageType() {
            return messageType;
        }

        public void setMessageType(String messageType) {
            this.messageType = messageType;
        }
    }

    /**
     * Adds twenty plain fields with getters and setters to the inherited messageType; being an
     * inner class, it is built as attachment.new PaymentCardBean(), which is what toJson does
     * through the implicit this.
     */
    public class PaymentCardBean extends MessageTypeBean{

        private String wantorderno;
        /**
         * Held as a double, so amounts are binary fractions and Gson writes them with a decimal
         * point, e.g. 12.5 as 12.5 and 12 as 12.0.
         */
        private double amount;
        private int needid;
        private int wantordertype;
        private int needuserid;
        private String title;
        private String needusernickname;
        private String categorytitle;
        private int skillid;
        private String needuseravatar;
        private String skilluseravatar;
        private String skillusernickname;
        private String paytag;
        private int skilluserid;
        /**
         * An int separate from the inherited String messageType; both are serialized, so the JSON
         * can hold msgtype and messageType as two keys.
         */
        private int msgtype;
        private String skilltitle;
        private String needtitle;
        private String skillpaytag;
        private String needpaytag;
        /**
         * A primitive int, so an unset status reads and serializes as 0, not as a missing value.
         */
        private int paystatus;

        public String getWantorderno() {
            return wantorderno;
        }

        public void setWantorderno(String wantorderno) {
            this.wantorderno = wantorderno;
        }

        public double getAmount() {
            return amount;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public int getNeedid() {
            return needid;
        }

        public void setNeedid(int needid) {
            this.needid = needid;
        }

        public int getWantordertype() {
            return wantordertype;
        }

        public void setWantordertype(int wantordertype) {
            this.wantordertype = wantordertype;
        }

        public int getNeeduserid() {
            return needuserid;
        }

        public void setNeeduserid(int needuserid) {
            this.needuserid = needuserid;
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

        public String getCategorytitle() {
            return categorytitle;
        }

        public void setCategorytitle(String categorytitle) {
            this.categorytitle = categorytitle;
        }

        public int getSkillid() {
            return skillid;
        }

        public void setSkillid(int skillid) {
            this.skillid = skillid;
        }

        public String getNeeduseravatar() {
            return needuseravatar;
        }

        public void setNeeduseravatar(String needuseravatar) {
            this.needuseravatar = needuseravatar;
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

        public String getPaytag() {
            return paytag;
        }

        public void setPaytag(String paytag) {
            this.paytag = paytag;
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

        public String getSkilltitle() {
            return skilltitle;
        }

        public void setSkilltitle(String skilltitle) {
            this.skilltitle = skilltitle;
        }

        public String getNeedtitle() {
            return needtitle;
        }

        public void setNeedtitle(String needtitle) {
            this.needtitle = needtitle;
        }

        public String getSkillpaytag() {
            return skillpaytag;
        }

        public void setSkillpaytag(String skillpaytag) {
            this.skillpaytag = skillpaytag;
        }

        public String getNeedpaytag() {
            return needpaytag;
        }

        public void setNeedpaytag(String needpaytag) {
            this.needpaytag = needpaytag;
        }

        public int getPaystatus() {
            return paystatus;
        }

        public void setPaystatus(int paystatus) {
            this.paystatus = paystatus;
        }

        /**
         * Lists the twenty fields declared here but not the inherited messageType, so two beans
         * that differ only in messageType print the same text.
         */
        @Override
        public String toString() {
            return "PaymentCardBean{" +
                    "wantorderno='" + wantorderno + '\'' +
                    ", amount=" + amount +
                    ", needid=" + needid +
                    ", wantordertype=" + wantordertype +
                    ", needuserid=" + needuserid +
                    ", title='" + title + '\'' +
                    ", needusernickname='" + needusernickname + '\'' +
                    ", categorytitle='" + categorytitle + '\'' +
                    ", skillid=" + skillid +
                    ", needuseravatar='" + needuseravatar + '\'' +
                    ", skilluseravatar='" + skilluseravatar + '\'' +
                    ", skillusernickname='" + skillusernickname + '\'' +
                    ", paytag='" + paytag + '\'' +
                    ", skilluserid=" + skilluserid +
                    ", msgtype=" + msgtype +
                    ", skilltitle='" + skilltitle + '\'' +
                    ", needtitle='" + needtitle + '\'' +
                    ", skillpaytag='" + skillpaytag + '\'' +
                    ", needpaytag='" + needpaytag + '\'' +
                    ", paystatus=" + paystatus +
                    '}';
        }
    }

}
