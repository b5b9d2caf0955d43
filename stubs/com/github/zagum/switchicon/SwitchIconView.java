package com.github.zagum.switchicon;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Stand-in for the SwitchIcon library's view, which no registry serves: an image view whose icon
 * shows in full when enabled and faded when disabled.
 */
public class SwitchIconView extends AppCompatImageView {
    public SwitchIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconEnabled(boolean enabled) {
        setAlpha(enabled ? 1f : 0.3f);
    }
}
