/*
 * Binds a list of maps to TextView rows: each map's "info" string becomes the row text, and its
 * optional "img" Image is drawn at its own size to the left of the text. getView and
 * getDropDownView apply the same binding to the view that ArrayAdapter inflates or reuses. The
 * count, the items and the ids come straight from the backing list.
 */
package javax.microedition.lcdui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

class ImageListAdapter extends ArrayAdapter<Map<String, Object>> {
	
	/**
	 * The list given to the constructor is held here as well, so getCount and getItem read it
	 * directly.
	 */
	private ArrayList<Map<String, Object>> items;

    public ImageListAdapter(Context context, int textViewResourceId, ArrayList<Map<String, Object>> items) {
            super(context, textViewResourceId, items);
            this.items = items;
    }
     
    public int getCount() {
      return items.size();
    }
     
    public Map<String, Object> getItem(int position) {
      return items.get(position);
    }
     
    public long getItemId(int position) {
      return position;
    }
	
    public View getView(int position, View convertView, ViewGroup parent) {
               View v = super.getView(position, convertView, parent); 
               Image img = (Image)items.get(position).get("img");
               // The row resource must produce a TextView, or this cast fails.
               TextView tv = (TextView) v;
               // Without an image the drawable is cleared, as the view may be reused.
               Drawable d = null;
               if (img != null) {
            	   d = new BitmapDrawable(img.mImage); 
            	   // setCompoundDrawables needs explicit bounds. These draw the image at its own
            	   // pixel size.
            	   d.setBounds(0, 0, img.getWidth(), img.getHeight());
               }
               tv.setCompoundDrawables(d, null, null, null);
               tv.setText((String)items.get(position).get("info"));
               return v;

     }
    
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
  	  // Applies the same binding as getView to the rows of the drop-down list.
  	  View v = super.getDropDownView(position, convertView, parent);  
      Image img = (Image)items.get(position).get("img");
      TextView tv = (TextView) v;
      Drawable d = null;
      if (img != null) {
    	   d = new BitmapDrawable(img.mImage);
    	   d.setBounds(0, 0, img.getWidth(), img.getHeight());  
         }
      tv.setCompoundDrawables(d, null, null, null);
      tv.setText((String)items.get(position).get("info"));
      return v;

  }

}
