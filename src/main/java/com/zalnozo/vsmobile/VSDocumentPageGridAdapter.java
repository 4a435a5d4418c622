/*
 * Feeds a document's pages to a GridView as square thumbnail cells, in pageArray order. Each cell
 * decodes its page's low resolution image whenever getView runs, including when a recycled cell is
 * rebound.
 */
package com.zalnozo.vsmobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

public class VSDocumentPageGridAdapter extends BaseAdapter {
	private Context mContext;
    private VSDocument document;
    public int numberOfColumns = 2;
    public int horizontalSpacing = 60;

    public VSDocumentPageGridAdapter(Context c, VSDocument vsdocument) {
    	mContext = c;
        document = vsdocument;
    }

    public int getCount() {
        return document.pageArray.size();
    }

    public Object getItem(int position) {
        return document.pageArray.get(position);
    }

    public long getItemId(int position) {
    	return document.pageArray.get(position).documentId;
    }

    // create or reuse a grid cell showing the thumbnail of each page
    public View getView(int position, View convertView, ViewGroup parent) {
     	// The parent is cast to GridView because its width sets the cell size; any other parent
     	// makes the cast throw.
     	GridView g = (GridView) parent;

    	View view;
    	
        if (convertView == null) {  // if it's not recycled, inflate a new cell
            LayoutInflater li = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = li.inflate(R.layout.grid_cell, null);
        } else {
            view = convertView;
        }
        
        // With a width of 1000, spacing of 60 and 2 columns, (1000-60)/2 = 470-pixel square cells;
        // integer division drops any remainder.
        int targetDimension = (g.getWidth() - horizontalSpacing)/numberOfColumns;

        view.setLayoutParams(new GridView.LayoutParams(targetDimension, targetDimension));
        
        VSDocumentPage page = document.pageArray.get(position);

        ImageView imageView = (ImageView) view.findViewById(R.id.gridImageView);

        imageView.setImageBitmap(page.getBitmapForResolutionLevel(VSDocumentPage.LowResolution));
        TextView textView = (TextView) view.findViewById(R.id.gridTextView);
        textView.setText("");
        return view;
    }
}
