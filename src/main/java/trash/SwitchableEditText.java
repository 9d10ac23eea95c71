/*
 * An EditText that shows a tappable icon as its left or right compound drawable, and on release
 * over that icon clears its text and notifies a listener. At construction the view registers
 * itself as its own touch and focus listener. The public setters for those listeners only store
 * the outside listener, and the view forwards events to it, so touches outside the icon reach the
 * outside listener. The icon is the compound drawable already on the chosen side, or a fallback
 * mipmap when that side is empty. It is re-resolved whenever the compound drawables change, so the
 * icon, its bounds and the minimum height follow the current images.
 */
package trash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.belrifen.dev.utilities.FormatUtility;
import com.welvevia.R;

@SuppressLint({"RtlHardcoded", "ClickableViewAccessibility"})
public class SwitchableEditText extends EditText implements View.OnTouchListener, View.OnFocusChangeListener {
    
    // After initIcon this is never null, and its intrinsic width sizes the touch area in onTouch.
    private Drawable drawable; // compound drawable used as the switch icon
    // A null location hides the icon and disables the touch area, since getDisplayedDrawable then
    // returns null.
    private Location location = Location.RIGHT; // left or right location for image
    private SwitchableEditTextListener listener; // notified when the icon is tapped
    
    // listeners set from outside; this view keeps itself registered as the real one
    private View.OnTouchListener onTouchListener;
    private View.OnFocusChangeListener onFocusChangeListener;
    
    public SwitchableEditText(Context context) {
        super(context);
        setTypeface(FormatUtility.getTypeface(context, context.getResources().getString(R.string.font_arial)));
        init();
    }
    public SwitchableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FormatUtility.getTypeface(context, context.getResources().getString(R.string.font_arial)));
        init();
    }
    public SwitchableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(FormatUtility.getTypeface(context, context.getResources().getString(R.string.font_arial)));
        init();
    }
    
    // -------------------------------------------------------------------------- //
    
    private void init() {
        // Calls super because the overrides below only store outside listeners, so without super
        // nothing would be registered.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        initIcon();
        setIconVisible();
    }
    private void initIcon() {
        // assume that CompoundDrawable were provided within xml layout file
        drawable = null;
        if (location != null) {
            // getCompoundDrawables returns left, top, right, bottom, so idx 0 or 2 picks the left
            // or right image.
            drawable = getCompoundDrawables()[location.idx];
        }
        // use ic_menu_moreoverflow image if no image were provided within xml layout file
        if (drawable == null) {
            // The fallback keeps drawable non-null, which setIconVisible and onTouch rely on.
            drawable = getResources().getDrawable(R.mipmap.ic_menu_moreoverflow);
        }
        // prepare for positioning
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // For example, top and bottom padding of 8 with a 24px icon gives a minimum height of 40,
        // so the icon is never clipped.
        int minHeight = getPaddingTop() + drawable.getIntrinsicHeight() + getPaddingBottom();
        if (getSuggestedMinimumHeight() < minHeight) {
            setMinimumHeight(minHeight);
        }
    }
    
    // -------------------------------------------------------------------------- //
    
    private Drawable getDisplayedDrawable() {
        // Reads what is actually on screen rather than the field, so clearing that side also
        // switches off tapping.
        return (location != null)? getCompoundDrawables()[location.idx] : null;
    }
    protected void setIconVisible() {
        final Drawable x = drawable;
        Drawable[] cpd = getCompoundDrawables();
        // Calls super so the override does not run initIcon again; only the icon's side is
        // replaced and the other three images are kept.
        super.setCompoundDrawables(
                (location == Location.LEFT)? x : cpd[0],
                cpd[1],
                (location == Location.RIGHT)? x: cpd[2],
                cpd[3]);
    }
    
    // -------------------------------------------------------------------------- //
    
    public void setListener(SwitchableEditTextListener listener) {
        this.listener = listener;
    }
    public void setIconLocation(Location location) {
        // move the current icon off its old side and onto the new one, unless that side has its own
        Drawable[] cpd = getCompoundDrawables();
        // The icon is moved to the new side only if that side is empty. location is updated before
        // initIcon, so the new side's image, or the moved icon, becomes drawable.
        if (this.location != null) cpd[this.location.idx] = null;
        if (location != null && cpd[location.idx] == null) cpd[location.idx] = drawable;
        super.setCompoundDrawables(cpd[0], cpd[1], cpd[2], cpd[3]);
        this.location = location;
        initIcon();
    }
    
    // -------------------------------------------------------------------------- //
    
    public enum Location {
        /**
         * The idx values are positions in the compound drawable array, so only left and right are
         * possible.
         */
        LEFT (0),
        RIGHT(2);
        final int idx;
        Location(int idx) {
            this.idx = idx;
        }
    }
    
    public interface SwitchableEditTextListener {
        void onSwitch();
    }
    
    // -------------------------------------------------------------------------- //
    
    @Override
    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        // Only stored, so this view stays the registered listener and can intercept taps on the
        // icon first.
        this.onTouchListener = onTouchListener;
    }
    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener onFocusChangeListener) {
        this.onFocusChangeListener = onFocusChangeListener;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean tappedX = false;
        // detect touch area
        if (getDisplayedDrawable() != null) {
            final int x = (int) event.getX();
            final int y = (int) event.getY();
            // On the right, for example, a width of 300, right padding of 10 and an icon of 24
            // give a hit range of x from 266 to 300. On the left the range is 0 to left padding
            // plus icon width, and y covers the full view height.
            int left =
                    (location == Location.LEFT)?
                            0 : (SwitchableEditText.this.getWidth() - SwitchableEditText.this.getPaddingRight() - drawable.getIntrinsicWidth());
            int right =
                    (location == Location.LEFT)?
                            (SwitchableEditText.this.getPaddingLeft() + drawable.getIntrinsicWidth()): SwitchableEditText.this.getWidth();
            tappedX =
                    ((x >= left) && (x <= right))
                            && ((y >= 0) && (y <= (SwitchableEditText.this.getBottom() - SwitchableEditText.this.getTop())));
        }
        // if touch drawable then clear text, else, delegate
        if (tappedX) {
            // Every event inside the icon area is consumed, but only ACTION_UP clears the text and
            // notifies. DOWN and MOVE there never reach the outside listener.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                SwitchableEditText.this.setText("");
                if (listener != null) {
                    listener.onSwitch();
                }
            }
            return true;
        }
        else if (onTouchListener != null) {
            return onTouchListener.onTouch(v, event);
        }
        else return false;
    }
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The view has no focus behaviour of its own and only forwards focus changes.
        if (onFocusChangeListener != null) {
            onFocusChangeListener.onFocusChange(v, hasFocus);
        }
    }
    
    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // Re-resolves the icon after any outside change to the images, so drawable and the minimum
        // height match the new ones.
        super.setCompoundDrawables(left, top, right, bottom);
        initIcon();
    }
    
}
