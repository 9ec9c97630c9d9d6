package com.eltator.gamesdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The download progress bar of the update dialog: a horizontal bar from 0 to 100 that
 * DownloadDialog moves with setProgress(percent).
 */
public class TwLoadingProgress extends ProgressBar {

    public TwLoadingProgress(Context context) {
        this(context, null);
    }

    public TwLoadingProgress(Context context, AttributeSet attrs) {
        // Horizontal style by default, so the bar shows a value instead of spinning.
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public TwLoadingProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(false);
        // Max 100 makes setProgress take a percent; for example, 45 fills 45% of the bar.
        setMax(100);
    }
}
