/*
 * Shows the images of one album folder in a grid and lets the user pick several of them. Selection
 * is kept as a set of paths in the order they were picked, and each row and checkbox reads its
 * checked state from that set. Thumbnails go through the static loadImage, which GroupAdapter also
 * uses. It serves bitmaps from a process-wide LruCache or decodes them on an AsyncTask. The
 * decoded result is placed by looking up the view tagged with the path.
 */
package com.calvidor.mhub.netdoctor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.calvidor.mhub.netdoctor.R;
import com.calvidor.mhub.netdoctor.util.Tools;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * 某个相册文件夹中的图片，可多选
 */
public class ChildAdapter extends BaseAdapter {
	/** 缩略图边长（像素） */
	private static final int THUMB_SIZE = 200;
	/**
	 * Static, so every adapter instance shares it; sizeOf counts bytes, making the limit 8 MiB of
	 * bitmap data rather than a number of entries.
	 */
	private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private Context mContext;
	/**
	 * The caller's list is used directly, so remove() also changes it for the caller.
	 */
	private List<String> list;
	private GridView mGridView;
	/** 已选图片路径，按选择顺序 */
	private LinkedHashSet<String> mSelectMap = new LinkedHashSet<String>();

	public ChildAdapter(Context context, List<String> list, GridView gridView) {
		this.mContext = context;
		this.list = list;
		this.mGridView = gridView;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.child_grid_item, parent, false);
		}
		final String path = list.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.child_grid_image);
		final CheckBox check = (CheckBox) convertView.findViewById(R.id.child_grid_check);
		loadImage(mGridView, image, path);
		check.setChecked(mSelectMap.contains(path));
		// remove returns false when the path was not selected, so one listener both selects and
		// deselects; a re-selected path goes to the end of the order.
		View.OnClickListener toggle = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mSelectMap.remove(path)) {
					mSelectMap.add(path);
				}
				// The checkbox's own toggle is overwritten with the set's state, so the set stays
				// the single source of truth even when the checkbox itself is clicked.
				check.setChecked(mSelectMap.contains(path));
			}
		};
		convertView.setOnClickListener(toggle);
		check.setOnClickListener(toggle);
		return convertView;
	}

	/**
	 * 已选图片路径（新列表）
	 */
	public LinkedList<String> getSelectItems() {
		// A copy, so later changes to the selection do not affect the returned list.
		return new LinkedList<String>(mSelectMap);
	}

	public void clearSelectMap() {
		mSelectMap.clear();
		notifyDataSetChanged();
	}

	/**
	 * 移除一张图片（已上传）
	 */
	public void remove(String path) {
		// Removes the first equal path from the list and drops it from the selection as well.
		list.remove(path);
		mSelectMap.remove(path);
		notifyDataSetChanged();
	}

	/**
	 * 后台加载缩略图，加载完后按tag在gridView中找到对应的ImageView
	 */
	static void loadImage(final GridView gridView, ImageView imageView, final String path) {
		// The tag must be set before the async load starts, because onPostExecute finds the target
		// view by this path.
		imageView.setTag(path);
		Bitmap cached = sCache.get(path);
		// Also runs when nothing is cached: setting null clears the previous image left in a
		// recycled view.
		imageView.setImageBitmap(cached);
		if (cached != null) {
			return;
		}
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return Tools.decodeBitmap(path, THUMB_SIZE, THUMB_SIZE);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					sCache.put(path, bitmap);
					// If the view was recycled for another path its tag changed, so no view is
					// found and the bitmap is only cached for the next getView.
					ImageView view = (ImageView) gridView.findViewWithTag(path);
					if (view != null) {
						view.setImageBitmap(bitmap);
					}
				}
			}
		}.execute();
	}
}
