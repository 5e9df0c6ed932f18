package com.brilelia.lib.business.item.comment;

import com.brilelia.lib.business.base.MKBaseResponse;

import java.io.Serializable;

public class MKCommentResponse extends MKBaseResponse {
    private MKCommentData data;
    @Override
    public MKCommentData getData() {
        return data;
    }
    public void setData(MKCommentData data) {
        this.data = data;
    }

    /**
     * The uid of the added comment.
     */
    public class MKCommentData implements Serializable {
        private String comment_uid;
        public String getComment_uid() {
            return comment_uid;
        }
    }
}
