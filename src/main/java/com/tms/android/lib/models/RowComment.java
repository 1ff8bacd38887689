/*
 * Wraps a comment table row. It fetches a record's comments from the server and formats the
 * comment type for display, and the single-character constants are the type codes placed in the
 * request path.
 */
package com.tms.android.lib.models;

import android.content.Context;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.lib.Util;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.parsers.CommentParser;

import java.util.List;

public class RowComment extends TableRow {
	// 	Comment types
	public static final String DRIVER = "D";
	public static final String CUSTOMER = "C";
	public static final String CARRIER = "P";
	public static final String PROSPECT_ACTION = "3";
	public static final String LOCATION = "L";
	public static final String USER = "U";
	public static final String TRACTOR = "T";
	public static final String TRAILER = "E";
	
	/**
	 * Builds a path such as /comments/D/1234 from type and key. An empty response body returns
	 * null rather than an empty list.
	 */
	public static List<RowComment> getCommentsForRecord(Context context, String type, String key) {
		List<RowComment> comments = null;
		HttpRequest request = TmsHttpRequest.get(context, "/comments/" + type + "/" + key, null);
		if (!request.isBodyEmpty()) {
			CommentParser parser = new CommentParser();
			comments = parser.parseDataSet(request.body());
		}
		return comments;
	}
	
	/**
	 * Example: type id GEN with description General gives "GEN: General". With no id, the result
	 * starts with ": ".
	 */
	public String getCommentTypeIdAndDescription() {
		StringBuilder comment = new StringBuilder();
		if (!Util.isEmptyString(getString("comment_type_id"))) { 
			comment.append(getString("comment_type_id"));
		}
		if (!Util.isEmptyString(getString("__CommentTypeDescr"))) {
			comment.append(": ").append(getString("__CommentTypeDescr"));
		}
		return comment.toString();
	}
	
	public Object clone() {
		RowComment newObject = new RowComment();
		
		if (this.mDataFormatter != null) newObject.mDataFormatter = this.mDataFormatter;
		if (!Util.isEmptyString(this.getTableName())) newObject.setTableName(this.getTableName());
		if (!Util.isEmptyString(this.getPrimaryKeyField())) newObject.setPrimaryKeyField(this.getPrimaryKeyField());
		if (!Util.isEmptyString(this.getDescriptionField())) newObject.setDescriptionField(this.getDescriptionField());
		
		// Values and child rows are copied by reference into the new row's maps, so child row
		// objects are shared with the original.
		newObject.getValues().putAll(this.getValues());
		if (this.getChildRows().size() > 0) {
			newObject.getChildRows().putAll(this.getChildRows());
		}
		
		return newObject;
	}

}
