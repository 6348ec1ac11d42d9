/*
 * Strips listeners, drawables, animation, description and tag from a view tree so the views stop
 * holding references to them. Both public entry points clear the root first; for a ViewGroup they
 * then walk each child depth-first, clearing a child before descending into it, and empty each
 * group with removeAllViews after its children are handled. Most setter calls are wrapped one by
 * one, so one failing call does not stop the others. Any other exception reaches the outer catch
 * and silently ends the walk.
 */
package com.simple.apps.backup.contacts.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

public class ViewUnbindHelper {

	public static void unbindReferences(View view) {
		try {
			if (view != null) {
				unbindViewReferences(view);
				if (view instanceof ViewGroup) {
					unbindViewGroupReferences((ViewGroup) view);
				}
			}
		} catch (Exception e) {
		}
	}

	public static void unbindReferences(Activity activity, int viewID) {
		try {
			// Looks up the root by id in the activity's current layout; an id that is not found
			// gives null, and nothing is done.
			View root = activity.findViewById(viewID);
			if (root != null) {
				unbindViewReferences(root);
				if (root instanceof ViewGroup) {
					unbindViewGroupReferences((ViewGroup) root);
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Unbinds all children recursively and removes them from the group
	 */
	private static void unbindViewGroupReferences(ViewGroup viewGroup) {
		// The child count is read once; this holds because removal only happens after the loop.
		int nrOfChildren = viewGroup.getChildCount();
		for (int i = 0; i < nrOfChildren; i++) {
			View view = viewGroup.getChildAt(i);
			unbindViewReferences(view);
			if (view instanceof ViewGroup) {
				unbindViewGroupReferences((ViewGroup) view);
			}
		}
		try {
			// Removal waits until every child has been cleared, so the indexes used in the loop
			// stay valid.
			viewGroup.removeAllViews();
		} catch (Exception e) {

		}
	}

	/**
	 * Clears listeners, drawables and other references held by a single view
	 */
	private static void unbindViewReferences(View view) {

		try {
			view.setOnClickListener(null);
		} catch (Exception e) {
		}
		try {
			view.setOnCreateContextMenuListener(null);
		} catch (Exception e) {
		}
		try {
			view.setOnFocusChangeListener(null);
		} catch (Exception e) {
		}
		try {
			view.setOnKeyListener(null);
		} catch (Exception e) {
		}
		try {
			view.setOnLongClickListener(null);
		} catch (Exception e) {
		}
		try {
			view.setOnTouchListener(null);
		} catch (Exception e) {
		}
		try {
			view.setTouchDelegate(null);
		} catch (Exception e) {
		}
		// Unbind the background drawables
		Drawable background = view.getBackground();
		if (background != null) {
			try {
				// Clearing the callback stops the background drawable from referring back to this
				// view.
				background.setCallback(null);
			} catch (Exception e) {
			}
		}

		// Unbind the images
		if (view instanceof ImageView) {
			ImageView imageView = (ImageView) view;
			Drawable drawable = imageView.getDrawable();
			if (drawable != null)
				drawable.setCallback(null);
			imageView.setImageDrawable(null);
		} else if (view instanceof WebView) {
			WebView webView = (WebView) view;
			webView.destroyDrawingCache();
			// The WebView is destroyed outright, so it cannot be used again after this call.
			webView.destroy();
		}

		try {
			view.setBackgroundDrawable(null);
		} catch (Exception e) {
		}
		try {
			view.setAnimation(null);
		} catch (Exception e) {
		}
		try {
			view.setContentDescription(null);
		} catch (Exception e) {
		}
		try {
			view.setTag(null);
		} catch (Exception e) {
		}
	}
}
