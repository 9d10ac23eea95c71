/*
 * Collects view helpers for activities: hiding and showing the soft keyboard, watching layouts to
 * tell whether a keyboard covers the window, short toasts, alert dialogs, sizing a ListView or
 * GridView to the full height of its rows, and keeping a seek bar in step with a MediaPlayer. All
 * the public dialog variants feed one private builder, whose buttons report back to an
 * AlertDialogListener with the caller's request code and data. The list and grid helpers measure
 * every adapter row through measureHeight and apply the sum through setHeight. The adapter must
 * therefore be set, and the view should already be laid out so that its width counts.
 */
package com.belrifen.dev.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.belrifen.dev.listeners.AlertDialogListener;
import com.belrifen.dev.listeners.SoftKeyboardListener;

public class ViewUtility {

    // KEYBOARD

    /**
     * Hides the soft keyboard of the activity's window; a null activity is ignored.
     */
    public static void hideSoftKeyboard(final Activity activity) {
        if(activity == null || activity.getWindow() == null) {
            return;
        }
        // hideSoftInputFromWindow only needs a token of the window, so the decor view stands in
        // when nothing has focus.
        final View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
        final InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 hides the keyboard even when it was opened explicitly.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Shows the soft keyboard for the focused view, or when the window next gets focus.
     */
    public static void showSoftKeyboard(final Activity activity) {
        if(activity == null || activity.getWindow() == null) {
            return;
        }
        final View view = activity.getCurrentFocus();
        if(view != null) {
            final InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT is a request rather than a forced show, so the system may decline it.
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
        else {
            // With no focused view there is nothing to show the keyboard for, so the window is
            // asked to show it the next time it gains focus.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    /**
     * Reports through the listener each layout in which the root view's window shows more or less than the
     * threshold of pixels above the visible part (the soft keyboard shown or hidden).
     */
    public static void setOnSoftKeyboardShown(final View rootView, final SoftKeyboardListener listener, final int thresholdPixels) {
        // The layout listener is never removed, so it reports on every layout for the life of the
        // view tree. The listener passed in must not be null.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final Rect visibleFrame = new Rect();
                // The visible frame excludes what the keyboard covers, so the height difference
                // grows when the keyboard opens.
                rootView.getWindowVisibleDisplayFrame(visibleFrame);
                final int rootHeight = rootView.getRootView().getHeight();
                // Example: a root of 1920 px and a visible frame of 1100 px give 820, which is
                // above a threshold of 200, so shown is true. With the keyboard closed, system
                // bars can still leave a small difference, which the threshold absorbs.
                final int differenceHeight = rootHeight - visibleFrame.height();
                listener.onSoftKeyboardShown(differenceHeight > thresholdPixels, rootHeight, differenceHeight);
            }
        });
    }

    // TOASTS AND DIALOGS

    /**
     * Shows a short toast, centred on the screen when centerText is true.
     */
    public static void showToast(final Context context, final String message, final boolean centerText) {
        if(context == null) {
            return;
        }
        final Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        if(centerText) {
            // Gravity CENTER with zero offsets places the toast in the middle of the screen
            // instead of near the bottom.
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }

    public static void showToast(final Context context, final int messageResourceId, final boolean centerText) {
        if(context != null) {
            // getString throws Resources.NotFoundException for an unknown id.
            showToast(context, context.getString(messageResourceId), centerText);
        }
    }

    /**
     * Builds a box with one button, which reports to the listener's positive answer with the request code and
     * data.
     */
    public static AlertDialog showAlertbox(final Context context, final String title, final String message, final int requestCode, final String buttonText, final AlertDialogListener listener, final Object data) {
        // Passing null neutral and negative texts leaves those buttons off.
        return showAlertbox(context, title, message, null, requestCode, buttonText, null, null, listener, data);
    }

    /**
     * Builds a box showing the view (e.g. a WebView) under the title, with one button.
     */
    public static AlertDialog showAlertbox(final Context context, final String title, final View view, final int requestCode, final String buttonText, final AlertDialogListener listener, final Object data) {
        return showAlertbox(context, title, null, view, requestCode, buttonText, null, null, listener, data);
    }

    /**
     * Builds a box with a positive, a neutral and a negative button, each reported to the listener with the
     * request code and data.
     */
    public static AlertDialog showAlertbox(final Context context, final String title, final String message, final int requestCode, final String positiveText, final String neutralText, final String negativeText, final AlertDialogListener listener, final Object data) {
        return showAlertbox(context, title, message, null, requestCode, positiveText, neutralText, negativeText, listener, data);
    }

    /**
     * Builds the dialog but does not show it, so the caller must call show() on the result. With a
     * null listener, every button only closes the dialog.
     */
    private static AlertDialog showAlertbox(final Context context, final String title, final String message, final View view, final int requestCode, final String positiveText, final String neutralText, final String negativeText, final AlertDialogListener listener, final Object data) {
        // One click listener serves all three buttons and tells them apart by which.
        final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                if(listener == null) {
                    return;
                }
                if(which == DialogInterface.BUTTON_POSITIVE) {
                    listener.onAlertboxPositiveButtonClick(requestCode, data);
                }
                else if(which == DialogInterface.BUTTON_NEUTRAL) {
                    listener.onAlertboxNeutralButtonClick(requestCode, data);
                }
                else if(which == DialogInterface.BUTTON_NEGATIVE) {
                    listener.onAlertboxNegativeButtonClick(requestCode, data);
                }
            }
        };
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        // Message and view are both optional, and each public variant sets only one of them.
        if(message != null) {
            builder.setMessage(message);
        }
        if(view != null) {
            builder.setView(view);
        }
        // The positive button is always added, and the other two only when their text is given.
        builder.setPositiveButton(positiveText, onClickListener);
        if(neutralText != null) {
            builder.setNeutralButton(neutralText, onClickListener);
        }
        if(negativeText != null) {
            builder.setNegativeButton(negativeText, onClickListener);
        }
        return builder.create();
    }

    // LISTS AND PLAYERS

    /**
     * Sets the list's height to that of all its rows, so that it shows whole inside a scroll view.
     */
    public static ListView setListViewMaximumHeight(final ListView listView) {
        final ListAdapter adapter = listView.getAdapter();
        if(adapter == null) {
            return listView;
        }
        int height = 0;
        for(int i = 0; i < adapter.getCount(); i++) {
            // getView gets no convert view, so each row is built fresh just for measuring. A width
            // of 0, as before the list is laid out, measures rows unconstrained.
            height += measureHeight(adapter.getView(i, null, listView), listView.getWidth());
        }
        // Example: three rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px before
        // padding. An empty adapter gives 0 plus padding.
        height += listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        setHeight(listView, height + listView.getPaddingTop() + listView.getPaddingBottom());
        return listView;
    }

    /**
     * Sets the grid's height to that of all its rows, so that it shows whole inside a scroll view.
     */
    public static GridView setGridViewMaximumHeight(final GridView gridView) {
        final ListAdapter adapter = gridView.getAdapter();
        if(adapter == null) {
            return gridView;
        }
        // A column count below one, which getNumColumns can report before an auto-fit grid is laid
        // out, is treated as one.
        final int columns = Math.max(1, gridView.getNumColumns());
        // Ceiling division: 7 items in 3 columns make (7 + 2) / 3 = 3 rows, with one item in the
        // last.
        final int rows = (adapter.getCount() + columns - 1) / columns;
        int height = 0;
        for(int row = 0; row < rows; row++) {
            int rowHeight = 0;
            for(int i = row * columns; i < Math.min(adapter.getCount(), (row + 1) * columns); i++) {
                // A row is as tall as its tallest item. Each item is measured at an equal share of
                // the grid width, with no horizontal spacing taken off.
                rowHeight = Math.max(rowHeight, measureHeight(adapter.getView(i, null, gridView), gridView.getWidth() / columns));
            }
            height += rowHeight;
        }
        // Vertical spacing sits only between rows, hence rows - 1 gaps.
        height += gridView.getVerticalSpacing() * Math.max(0, rows - 1);
        setHeight(gridView, height + gridView.getPaddingTop() + gridView.getPaddingBottom());
        return gridView;
    }

    private static int measureHeight(final View item, final int width) {
        // AT_MOST lets an item wrap within the list or column width. Without a known width, the
        // item picks its own.
        final int widthSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST) : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        if(item.getLayoutParams() == null) {
            // Rows inflated without a parent can lack layout params, so a full-width, wrap-height
            // default is set before measuring.
            item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // An UNSPECIFIED height lets each item report its full natural height.
        item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return item.getMeasuredHeight();
    }

    private static void setHeight(final View view, final int height) {
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // When the view has no layout params, the height cannot be stored and only a new layout is
        // requested.
        if(layoutParams != null) {
            layoutParams.height = height;
            view.setLayoutParams(layoutParams);
        }
        view.requestLayout();
    }

    /**
     * Moves the seek bar to the player's position (milliseconds) every interval while the player plays.
     */
    public static void persistentRefreshMediaPlayer(final MediaPlayer mediaPlayer, final SeekBar seekBar, final long intervalMillis) {
        // The main looper runs the updates on the UI thread, where the seek bar may be touched,
        // whatever thread calls this.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Polling stops for good once the player pauses or finishes, so the method
                    // must be called again after playback resumes. The seek bar's max must be in
                    // milliseconds, such as the duration, for the position to line up.
                    if(mediaPlayer.isPlaying()) {
                        seekBar.setProgress(mediaPlayer.getCurrentPosition());
                        // Reposts itself every intervalMillis. Each call starts its own loop, so
                        // calling it twice doubles the updates.
                        handler.postDelayed(this, intervalMillis);
                    }
                }
                catch(final IllegalStateException ise) {
                    // the player was released
                }
            }
        });
    }
}
