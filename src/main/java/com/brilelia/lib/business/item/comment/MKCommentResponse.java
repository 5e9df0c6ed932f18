package com.brilelia.lib.business.item.comment;

import com.brilelia.lib.business.base.MKBaseResponse;

/**
 * Answer of adding a comment; only the code is read.
 */
public class MKCommentResponse extends MKBaseResponse {
}
