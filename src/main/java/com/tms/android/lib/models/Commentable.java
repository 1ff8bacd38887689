/*
 * Lets comment screens load and hold comments for any record type through one interface: the row
 * type and id form the request path, and the comment list lives on the record.
 */
package com.tms.android.lib.models;

import java.util.List;

/**
 * A record that comments can be attached to. The row type and id name the record to the comment
 * service (GET /comments/{type}/{key}).
 */
public interface Commentable {
	String getCommentRowType();
	String getId();
	List<RowComment> getComments();
	void setComments(List<RowComment> comments);
	void addComment(RowComment comment);
}
