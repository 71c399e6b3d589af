/*
 * Maps the scroll-text reply, whose payload sits under a data object, onto getter-only fields.
 * When the data key is missing, getData() returns null.
 */
package com.evdalio.sdk.entity;

/**
 * The scroll-text answer. Times are epoch seconds; type 1 is a banner, 2 a dialog.
 */
public class Notice {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int status;
        /**
         * These times are in epoch seconds, so compare them with System.currentTimeMillis() /
         * 1000, not with raw milliseconds.
         */
        private long start_time;
        private long end_time;
        private int type;
        private String notice;
        private String link;

        public int getStatus() {
            return status;
        }

        public long getStart_time() {
            return start_time;
        }

        public long getEnd_time() {
            return end_time;
        }

        public int getType() {
            return type;
        }

        public String getNotice() {
            return notice;
        }

        public String getLink() {
            return link;
        }
    }
}
