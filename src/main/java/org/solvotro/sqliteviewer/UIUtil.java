/*
 * Sizes and places views as fractions of the screen, measured in pixels from the activity's
 * DisplayMetrics. Each fraction is multiplied by widthPixels or heightPixels and truncated to int.
 * setViewBounds sets a RelativeLayout size plus left and top margins; the setViewSize variants set
 * only the size, with RelativeLayout or LinearLayout params to suit the view's parent.
 */
package org.solvotro.sqliteviewer;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class UIUtil {
	public static void setViewBounds(Activity activity, int viewId, double x, double y, double width, double height)
    {      
	        RelativeLayout.LayoutParams layoutParam = null;
	        View tmpView = activity.findViewById(viewId);
	        // a width or height of -1 keeps the view's current size on that axis
	        if(width == -1){
	        	tmpView.getLayoutParams().height = (int)((activity.getResources().getDisplayMetrics().heightPixels) * (height)); 
	        	tmpView.requestLayout();
	        	// The new params take the current width and height because setLayoutParams
	        	// replaces the whole object, so any earlier margins or rules are lost.
	        	layoutParam = new RelativeLayout.LayoutParams(tmpView.getLayoutParams().width, tmpView.getLayoutParams().height);
	        	layoutParam.setMargins((int)((activity.getResources().getDisplayMetrics().widthPixels) * (x)), (int)((activity.getResources().getDisplayMetrics().heightPixels) * (y)), 0, 0);        
	        	tmpView.setLayoutParams(layoutParam);
	        }
	        else if(height == -1){
	        	tmpView.getLayoutParams().width = (int)((activity.getResources().getDisplayMetrics().widthPixels) * (width)); 
	        	tmpView.requestLayout();
	        	layoutParam = new RelativeLayout.LayoutParams(tmpView.getLayoutParams().width, tmpView.getLayoutParams().height);
	        	layoutParam.setMargins((int)((activity.getResources().getDisplayMetrics().widthPixels) * (x)), (int)((activity.getResources().getDisplayMetrics().heightPixels) * (y)), 0, 0);        
	        	tmpView.setLayoutParams(layoutParam);
	        }
	        else{
	        	// With neither axis set to -1, both size and margins come from the fractions.
	        	layoutParam = new RelativeLayout.LayoutParams((int)((activity.getResources().getDisplayMetrics().widthPixels) * (width)), (int)((activity.getResources().getDisplayMetrics().heightPixels) * (height)));
	        	layoutParam.setMargins((int)((activity.getResources().getDisplayMetrics().widthPixels) * (x)), (int)((activity.getResources().getDisplayMetrics().heightPixels) * (y)), 0, 0);        
	        	tmpView.setLayoutParams(layoutParam);
	        }
     }
	
	/**
	 * Fresh params replace the old ones, so margins and rules set earlier are dropped.
	 */
	public static void setViewSize_Relative(Activity activity, int viewId, double width, double height){
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams((int)((activity.getResources().getDisplayMetrics().widthPixels) * (width)), (int)((activity.getResources().getDisplayMetrics().heightPixels) * (height)));
		activity.findViewById(viewId).setLayoutParams(layoutParam);		
	}
	
	public static void setViewSize_Linear(Activity activity, int viewId, double width, double height){
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams((int)((activity.getResources().getDisplayMetrics().widthPixels) * (width)), (int)((activity.getResources().getDisplayMetrics().heightPixels) * (height)));
		activity.findViewById(viewId).setLayoutParams(layoutParam);	
	}
	/**
	 * Same as the id overload, but for a View the caller already holds, such as one created in
	 * code.
	 */
	public static void setViewSize_Linear(Activity activity, View view, double width, double height){
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams((int)((activity.getResources().getDisplayMetrics().widthPixels) * (width)), (int)((activity.getResources().getDisplayMetrics().heightPixels) * (height)));
		view.setLayoutParams(layoutParam);	
	}
	
}
