/*
 * Header row of row type "B" whose comments live in the "comments" child list. addComment appends
 * to that list, so setComments must run first when no list is stored.
 */
package com.tms.android.lib.models;

import java.util.List;

public class RowOsdHdr extends TableRow implements Commentable {

	public static final String ROW_TYPE = "B";
	
	@Override
	public String getCommentRowType() {
		return ROW_TYPE;
	}

	@Override
	public String getId() {
		return getString("id");
	}

	@Override
	public List<RowComment> getComments() {
		return (List<RowComment>) getChildRows().get("comments");
	}

	@Override
	public void setComments(List<RowComment> comments) {
		getChildRows().put("comments", comments);
	}

	@Override
	public void addComment(RowComment comment) {
		getComments().add(comment);
	}
}
