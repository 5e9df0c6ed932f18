package com.brilelia.lib.business.item.comment;

import com.brilelia.lib.business.base.MKBaseResponse;

import java.io.Serializable;

/**
 * One page of an item's comments. The app shows comments in a web page, so nothing reads this yet.
 */
public class MKCommentListResponse extends MKBaseResponse {
    private MKCommentList data;
    @Override
    public MKCommentList getData() {
        return data;
    }
    public void setData(MKCommentList data) {
        this.data = data;
    }

    public class MKCommentList implements Serializable {
        private MKComment[] comment_list;
        private int total_count;
        public MKComment[] getComment_list() {
            return comment_list;
        }
        public int getTotal_count() {
            return total_count;
        }
    }

    public class MKComment implements Serializable {
        private String comment_uid;
        private String title;
        private String content;
        public String getComment_uid() {
            return comment_uid;
        }
        public String getTitle() {
            return title;
        }
        public String getContent() {
            return content;
        }
    }
}
