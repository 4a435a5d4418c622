/*
 * Feeds the documents from VSDocumentManager to a GridView, one square cell per document holding
 * its thumbnail and its name or placeholder; the second constructor leaves out one document by id.
 */
package com.zalnozo.vsmobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class GridAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<VSDocument> documentList;
	
	/**
	 * Also read by MainActivity to set the grid's columns and both spacings, so cell size and grid
	 * layout agree.
	 */
	public int numberOfColumns = 2;
	public int horizontalSpacing = 60;
	
	public GridAdapter(Context c) {
		super();
		mContext = c;
		documentList = VSDocumentManager.getInstance().allDocuments();
	}
	
	public GridAdapter(Context c, int excludeDocumentId) {
		this(c);
		
		VSDocument document = null;
		// Only the first document with that id is removed; no match leaves the list as loaded.
		for (VSDocument d : documentList) {
			if (d.documentId == excludeDocumentId) {
				document = d;
				break;
			}
		}
		
		if (document != null) {
			documentList.remove(document);
		}
	}

	@Override
	public int getCount() {
		return documentList.size();
	}

	@Override
	public VSDocument getItem(int position) {
		return documentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are document ids, not positions.
		return documentList.get(position).documentId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The parent must be a GridView or this cast throws.
		GridView gridView = (GridView)parent;
		
		View v = null;
		
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = li.inflate(R.layout.grid_cell, null);
		} else {
			v = convertView;
		}
		
		// Side of each square cell, reset on recycled views too: a 1080-pixel-wide grid gives
		// (1080 - 60) / 2 = 510.
		int cellSize = (gridView.getWidth() - horizontalSpacing)/numberOfColumns;
		v.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
		
		// show image
		VSDocument document = documentList.get(position);
		ImageView imageView = (ImageView)v.findViewById(R.id.gridImageView);
		imageView.setImageBitmap(document.thumbnailImage());
		
		// document name
		TextView textView = (TextView)v.findViewById(R.id.gridTextView);
		textView.setText(document.getDocumentNameOrPlaceholder());
		
		return v;
	}

}
