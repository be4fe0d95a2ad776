package com.galsanix.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.galsanix.nonologic.R;

/**
 * This class gives support to a lock state on a ToggleButton View.
 * The logic with the locked state must be done externally.
 * 
 */
public class ToggleButtonLock extends ToggleButton {

    private static final int[] STATE_LOCKED = {R.attr.state_locked};
    private boolean locked;

    public ToggleButtonLock(Context context) {
        super(context);
    }

    public ToggleButtonLock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ToggleButtonLock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Reserve one extra slot, because mergeDrawableStates writes STATE_LOCKED into the space
        // asked for here and has no room without it.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (locked) mergeDrawableStates(drawableState, STATE_LOCKED);
        return drawableState;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        // Triggers onCreateDrawableState again, so the locked look appears without waiting for
        // another state change.
        refreshDrawableState();
    }

}
