/*
 * Adapts a comment list to a ListView with one extra header row. getCount adds one to the list
 * size; position 0 shows the "add comment" label, and position n shows comments.get(n-1). Rows
 * reuse a ViewHolder kept in the view tag. Because a recycled view may have been either kind of
 * row, each branch of getView sets the visibility of every view. For a comment with an attachment
 * filename, GetThumbnailTask builds a thumbnail URL off the main thread. Its onPostExecute then
 * loads that URL into the row's ImageView through the shared ImageLoader, with request headers and
 * without caching.
 */
package com.tms.android.general;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.FileUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowComment;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentAdapter extends BaseAdapter {

	List<RowComment> comments;
	Context context;
	/**
	 * Hides only the header's label; the header row at position 0 still exists and is still
	 * counted.
	 */
	boolean addEnabled;

	public CommentAdapter(Context context, List<RowComment> comments,
			boolean addEnabled) {
		super();
		this.context = context;
		this.comments = comments;
		this.addEnabled = addEnabled;
	}

	@Override
	public int getCount() {
		// Example: three comments give four rows. A null list gives one, the header alone.
		return comments != null ? comments.size() + 1 : 1;
	}

	@Override
	public Object getItem(int position) {
		// Shifted by one for the header row: position 2 maps to index 1.
		return comments.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds the row's views so that a recycled row does not repeat the findViewById lookups.
	 */
	public static class ViewHolder {

		public final TextView tvCommentType;
		public final TextView tvComment;
		public final TextView tvEnteredDate;
		public final TextView tvEnteredBy;
		public final TextView tvAddComment;
		public final ImageView ivAttachment;

		public ViewHolder(View convertView) {
			tvCommentType = (TextView) convertView
					.findViewById(R.id.commentType);
			tvComment = (TextView) convertView.findViewById(R.id.comment);
			tvEnteredDate = (TextView) convertView
					.findViewById(R.id.enteredDate);
			tvEnteredBy = (TextView) convertView.findViewById(R.id.enteredBy);
			tvAddComment = (TextView) convertView.findViewById(R.id.tvAddComment);
			ivAttachment = (ImageView) convertView.findViewById(R.id.imageView);
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.comment_listrow, parent,
					false);

			holder = new ViewHolder(convertView);
			// The tag carries the holder, so the else branch below can fetch it when the view is
			// recycled.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (position == 0) { // trick to show the label as the first
								// row.
			holder.tvCommentType.setVisibility(View.GONE);
			holder.tvComment.setVisibility(View.GONE);
			holder.tvEnteredBy.setVisibility(View.GONE);
			holder.tvEnteredDate.setVisibility(View.GONE);
			holder.ivAttachment.setVisibility(View.GONE);
			// Made visible first, then hidden when adding is disabled, so a recycled comment row
			// never keeps its earlier state.
			holder.tvAddComment.setVisibility(View.VISIBLE);
			if (!addEnabled) {
				holder.tvAddComment.setVisibility(View.GONE);
			}
		} else {
			holder.tvAddComment.setVisibility(View.GONE);
			// Every view is shown again because this recycled view may last have been the header,
			// which hid them.
			holder.tvCommentType.setVisibility(View.VISIBLE);
			holder.tvComment.setVisibility(View.VISIBLE);
			holder.tvEnteredBy.setVisibility(View.VISIBLE);
			holder.tvEnteredDate.setVisibility(View.VISIBLE);
			holder.ivAttachment.setVisibility(View.VISIBLE);
			// A recycled row may still show the previous comment's thumbnail.
			holder.ivAttachment.setImageDrawable(null);
			RowComment comment = comments.get(position - 1);
			StringBuilder builder = new StringBuilder();
			// Builds the type label. Example: type "A" with description "B" gives "A: B", and a
			// description alone gives ": B". When both are empty, the type view is hidden.
			if (!Util.isEmptyString(comment.getString("comment_type_id"))) {
				builder.append(comment.getString("comment_type_id"));
			}
			if (!Util.isEmptyString(comment.getString("__commentTypeDescr"))) {
				builder.append(": ").append(
						comment.getString("__commentTypeDescr"));
			}
			if (!Util.isEmptyString(builder.toString())) {
				holder.tvCommentType.setText(builder.toString());
				holder.tvCommentType.setSingleLine();
				holder.tvCommentType.setEllipsize(TextUtils.TruncateAt.END);
			} else {
				holder.tvCommentType.setVisibility(View.GONE);
			}
			holder.tvComment.setSingleLine();
			holder.tvComment.setEllipsize(TextUtils.TruncateAt.END);
			holder.tvComment.setText(comment.getString("comments"));
			holder.tvEnteredDate.setText((comment.getDateTimeAsString("entered_date")));
			holder.tvEnteredBy.setText(comment.getString("entered_user_id"));
			String url = comment.getString("attach_filename");
			// Only comments with an attachment filename start a thumbnail load; the rest keep the
			// image cleared above.
			if (!url.isEmpty()) {
				GetThumbnailTask task = new GetThumbnailTask(holder);
				task.execute(url, comment.getString("id"));
			}
		}

		return convertView;
	}

	/**
	 * Builds the thumbnail URL of a comment attachment and loads the image
	 * into the row.
	 */
	class GetThumbnailTask extends AsyncTask<String, Void, String> {

		/**
		 * Keeps the holder of the row that was bound when the task started, so the image lands in
		 * that row's ImageView.
		 */
		ViewHolder holder;

		GetThumbnailTask(ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		protected String doInBackground(String... params) {

			// The parameters arrive in the order passed by getView: attachment filename first,
			// then comment id.
			String fileName = params[0];
			String commentID = params[1];

			FileUtil.getExtension(fileName);

			try {
				// URLEncoder applies form encoding, so an id such as "a b" becomes "a+b" in the
				// path.
				commentID = URLEncoder.encode(commentID, "UTF-8");
			} catch (Exception e) {
			} // If we can't encode the passed in parameters fall
				// back to using the raw value

			String file = null;
			String baseUrl = TmsHttpRequest.getBaseUrl(context);

			// The URL uses only the comment id, never the filename. Example: id "7" gives base URL
			// + "/comments/7/thumbnail".
			file = baseUrl + "/comments/" + commentID + "/thumbnail";
			return file;
		}

		@Override
		protected void onPostExecute(String file) {

			if (file != null) {
				Map<String, String> headers = new HashMap<>();
				headers.put("Accept", "image/*");
				// These headers go to the image downloader through extraForDownloader; the
				// Authorization value is "Token " followed by the device id.
				headers.put("Authorization",
						"Token " + Util.getDeviceId(context));
				headers.put("User-Agent",
						TmsHttpRequest.getUserAgent(context));

				// When the shared context is unset, the company header falls back to the fixed
				// value "TMS".
				if (ContextWrapper.CONTEXT != null) {
					headers.put("X-com.mcleodsoftware.CompanyID",
							Util.getCompanyId(ContextWrapper.CONTEXT));
				} else {
					headers.put("X-com.mcleodsoftware.CompanyID", "TMS");
				}

				ImageLoader imageLoader = ImageLoader.getInstance();

				// With both caches off, every bind downloads the thumbnail again. RGB_565 keeps no
				// alpha channel, and the displayer rounds the corners with radius 15.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.extraForDownloader(headers).cacheInMemory(false)
						.cacheOnDisk(false).considerExifParams(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.displayer(new RoundedBitmapDisplayer(15)).build();

				imageLoader.displayImage(file, holder.ivAttachment, options);
			}

		}

	}

}
