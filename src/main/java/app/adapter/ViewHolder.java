package app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of one CommonAdapter row, found by id once and kept with the row's view.
 */
public class ViewHolder {

    private final SparseArray<View> views = new SparseArray<View>();
    private final View convertView;
    private int position;

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.position = position;
        // attachToRoot is false: parent only supplies layout params, and the list adds the row
        // itself.
        this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag ties the row view back to this holder, which is how get() finds it on reuse.
        this.convertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // A recycled view without a ViewHolder tag is not reused, so no wrong cast is made.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            return new ViewHolder(context, parent, layoutId, position);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // One holder serves many positions as rows are recycled, so the position is updated on
        // every reuse.
        holder.position = position;
        return holder;
    }

    public View getConvertView() {
        return convertView;
    }

    public int getPosition() {
        return position;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        // Views are cached by id. A lookup that found nothing stores null, so a missing id is
        // searched again on each call.
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: asking for the wrong view type fails with ClassCastException at the
        // caller.
        return (V) view;
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    /**
     * Takes an ARGB colour, or the id of a colour resource (some rows pass
     * ResUtil.getResId("color", ...)), which is resolved to its colour first.
     */
    public ViewHolder setTextColor(int viewId, int color) {
        TextView view = getView(viewId);
        view.setTextColor(resolveColor(view.getResources(), color));
        return this;
    }

    /**
     * A checkable view is checked or unchecked; any other view (the rows' select and delete
     * icons) is shown when checked and hidden otherwise.
     */
    public ViewHolder setChecked(int viewId, boolean checked) {
        View view = getView(viewId);
        if (view instanceof Checkable) {
            ((Checkable) view).setChecked(checked);
        } else {
            view.setVisibility(checked ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    private static int resolveColor(Resources res, int color) {
        try {
            // Only ids of type color are resolved. An id of another type is returned unchanged. An
            // unknown id throws NotFoundException and is treated as ARGB.
            if ("color".equals(res.getResourceTypeName(color))) {
                return res.getColor(color);
            }
        } catch (Resources.NotFoundException e) {
            // not a resource id: an ARGB value
        }
        return color;
    }
}
