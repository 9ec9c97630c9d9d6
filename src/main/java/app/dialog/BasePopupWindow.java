/*
 * Base for popup windows whose content comes from a named layout: subclasses supply the name and
 * bind views, and initContent inflates, binds, then sets content.
 */
package app.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import app.support.ResUtil;

public abstract class BasePopupWindow extends PopupWindow {

    protected Activity activity;

    public BasePopupWindow(Activity activity) {
        this.activity = activity;
    }

    public abstract String getLayoutName();

    public abstract void initViews(View view);

    protected void initContent() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        int layoutId = ResUtil.getResId("layout", getLayoutName());
        View view = inflater.inflate(layoutId, null);
        initViews(view);
        setContentView(view);
    }


}
