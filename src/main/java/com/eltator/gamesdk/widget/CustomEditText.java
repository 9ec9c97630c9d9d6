/*
 * An EditText that watches its own text and calls DeleteTextListener.onDeleteText whenever a
 * change leaves the box empty after removing characters.
 */
package com.eltator.gamesdk.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The SDK's input box: tells its DeleteTextListener when the user has deleted all its text.
 */
public class CustomEditText extends EditText {

    private DeleteTextListener deleteTextListener;

    public CustomEditText(Context context) {
        super(context);
        init();
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // before > 0 means characters were removed. Backspacing "a" to "" fires (before is
                // 1), and so does setText("") on a non-empty box. A change that leaves an already
                // empty box empty does not fire.
                if (s.length() == 0 && before > 0 && deleteTextListener != null) {
                    deleteTextListener.onDeleteText();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Only one listener is kept. A later call replaces it, and null turns the callback off.
     */
    public void setDeleteTextListern(DeleteTextListener listener) {
        this.deleteTextListener = listener;
    }

    public interface DeleteTextListener {
        void onDeleteText();
    }
}
