package com.brilelia.lib.business.item.comment;

import com.brilelia.lib.business.base.MKBaseResponse;

/**
 * One page of an item's comments. The app shows comments in a web page, so only the code is read.
 */
public class MKCommentListResponse extends MKBaseResponse {
}
