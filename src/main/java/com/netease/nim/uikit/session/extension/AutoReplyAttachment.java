package com.netease.nim.uikit.session.extension;

/**
 * Auto-reply questions: each opens a web page (webname, with param) or is sent as text.
 */
public class AutoReplyAttachment {

    public static class QuestionList {
        private String webname;
        private Param param;

        public String getWebname() {
            return webname;
        }

        public Param getParam() {
            return param;
        }
    }

    public static class Param {
        private String pid;
        private String tit;

        public String getPid() {
            return pid;
        }

        public String getTit() {
            return tit;
        }
    }
}
