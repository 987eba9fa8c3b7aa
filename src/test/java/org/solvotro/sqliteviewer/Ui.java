package org.solvotro.sqliteviewer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

// what the tests do as a user: tap, wait for DataGetter, read the screen
class Ui {

	static MainActivity openSample() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		tap(activity, R.id.opensamplebt);
		return activity;
	}

	static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Idling runs the work the click posted to the main thread before the screen is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// taps the button with this text inside the view, then waits for the rows
	static void tapAndWait(Activity activity, int containerId, String text) {
		find(activity.findViewById(containerId), text).performClick();
		waitForData(activity);
	}

	// DataGetter runs on its own thread: idle the main looper until loadtext is gone
	static void waitForData(Activity activity) {
		View loadText = activity.findViewById(R.id.loadtext);
		// This waits at most 200 × 25 ms = 5 s. If loadtext is still shown, the assert below fails
		// the test.
		for (int i = 0; i < 200 && loadText.getVisibility() != View.GONE; i++) {
			try {
				Thread.sleep(25);
			} catch (InterruptedException ex) {
				// The interrupt becomes an AssertionError, so callers declare no checked
				// exception.
				throw new AssertionError(ex);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.GONE, loadText.getVisibility());
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	// the texts of the visible text views under this view, a line each
	static String visibleTexts(View view) {
		// isShown is false when the view or any ancestor is hidden, so a hidden subtree adds
		// nothing.
		if (!view.isShown()) {
			return "";
		}
		if (view instanceof TextView) {
			// A TextView's text ends the walk, so a Button's text counts and nothing under it is
			// visited.
			return ((TextView) view).getText() + "\n";
		}
		String lines = "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			lines += visibleTexts(((ViewGroup) view).getChildAt(i));
		}
		return lines;
	}

	static TextView find(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		// The result is null when no view matches, so a caller's click then throws
		// NullPointerException.
		return null;
	}

	// each row of a TableLayout (or each child of a layout) as its texts joined by "|"
	static List<String> rows(Activity activity, int id) {
		ViewGroup table = (ViewGroup) activity.findViewById(id);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < table.getChildCount(); i++) {
			rows.add(texts(table.getChildAt(i)));
		}
		return rows;
	}

	static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		String joined = "";
		// A view that is neither a TextView nor a ViewGroup throws ClassCastException, and an
		// empty group gives "".
		for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
			joined += (i == 0 ? "" : "|") + texts(((ViewGroup) view).getChildAt(i));
		}
		return joined;
	}
}
