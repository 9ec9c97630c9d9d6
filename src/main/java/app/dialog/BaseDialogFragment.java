/*
 * Base for dialog fragments. A subclass names a layout and binds its views, while this class
 * inflates that layout into a WrappedDialog, styles the window and sizes it from the shorter
 * screen side. show and dismiss first check whether the fragment manager has already saved state.
 * If it has, they switch to transaction calls that tolerate state loss, so showing or closing
 * after onSaveInstanceState does not throw. reportOnLayout lets subclasses send report events once
 * a given view has been laid out while the dialog is visible.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

import app.report.ReportSdk;
import app.support.ResUtil;

/**
 * 弹窗基础类
 *
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Set in onAttach and used to resolve resource ids in onCreateView, so it is null before the
     * fragment is attached.
     */
    public Activity hostActivity;

    /**
     * 利用反射来获取FragmentManager.isStateSaved属性，以便调用dismiss
     */
    private boolean isStateSaved(FragmentManager fragmentManager) {
        // A null manager counts as saved, which sends callers down the state-loss path.
        if (fragmentManager == null) {
            return true;
        }
        boolean isState = true;
        // API 26 and later offer a public isStateSaved; earlier versions read the private
        // mStateSaved field through reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            isState = fragmentManager.isStateSaved();
        } else {
            try {
                Field field = fragmentManager.getClass().getDeclaredField("mStateSaved");
                field.setAccessible(true);
                return field.getBoolean(fragmentManager);
            } catch (NoSuchFieldException e) {
                // If the field is missing or unreadable, isState stays true, so dismiss and show
                // pick their state-loss variants.
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return isState;
    }

    @Override
    public void dismiss() {
        if (isStateSaved(getFragmentManager())) {
            //调用dismissAllowingStateLoss不会有异常
            super.dismissAllowingStateLoss();
        } else {
            super.dismiss();
        }


    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.hostActivity = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Every dialog uses WrappedDialog with the fragment's theme.
        return new WrappedDialog(getActivity(), getTheme());
    }


    public abstract String getLayoutName();

    public abstract void initViews(View view);


    @SuppressLint("ObsoleteSdkInt")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        super.onCreateView(inflater, container, savedInstanceState);
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                // Custom window animations are applied only on API 29 and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    window.setWindowAnimations(ResUtil.getResourceId(hostActivity, "style", "eltator_sec_dialog_animations"));
                }
                // A transparent window background lets the layout's own shape show through.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            // Requested here, before DialogFragment sets the view as the dialog's content, because
            // a window feature must be requested before content is added.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        }


        int layoutId = ResUtil.getResourceId(hostActivity, "layout", getLayoutName());
        View view = inflater.inflate(layoutId, container);

        // Subclasses bind their views on the inflated layout before it is returned.
        initViews(view);

        return view;
    }


    @SuppressLint("ObsoleteSdkInt")
    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (getDialog() != null && getDialog().getWindow() != null) {

            // Sizing follows the shorter side. For landscape 1920×1080 the window is 864 wide and
            // 896 tall (0.8 and 0.83 of 1080); portrait uses the width the same way.
            if (dm.widthPixels > dm.heightPixels) {
                getDialog().getWindow().setLayout((int) (dm.heightPixels * 0.8), (int) (dm.heightPixels * 0.83));
            } else {
                getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.8), (int) (dm.widthPixels * 0.83));
            }
        }
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        if (isStateSaved(fragmentManager)) {
            // 状态已保存时允许状态丢失地添加
            fragmentManager.beginTransaction().add(this, tag).commitAllowingStateLoss();
        } else {
            super.show(fragmentManager, tag);
        }
    }

    /**
     * Each call adds its own listener, which fires the given events on the first layout pass that
     * happens while this dialog is visible.
     */
    protected void reportOnLayout(View view, String... eventId) {
        LayoutStatListener listener = new LayoutStatListener(view, eventId);
        view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Without a dialog, the fragment is shown as a plain fragment. Any exception from the
        // superclass step that sets the view as the dialog's content is printed rather than
        // thrown.
        if (getDialog() == null) {
            setShowsDialog(false);
        }
        try {
            super.onActivityCreated(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private class LayoutStatListener implements
            ViewTreeObserver.OnGlobalLayoutListener {

        View view;
        String[] eventIds;
        boolean reported;
        /**
         * While this stays false, as initialised, every event goes through trackEvent.
         */
        boolean useAltReport = false;

        LayoutStatListener(View view, String... eventId) {
            this.view = view;
            this.eventIds = eventId;
        }

        @Override
        public void onGlobalLayout() {
            // Layout passes while the dialog is hidden are skipped, and the listener stays
            // registered for a later pass.
            if (!BaseDialogFragment.this.isVisible()) {
                return;
            }

            // From API 16 the listener removes itself after reporting. Older versions cannot
            // remove it, so the reported flag stops repeat reports.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                for (String eventId : eventIds) {
                    if (useAltReport) {
                        ReportSdk.getInstance().onCustomReport(eventId, null);
                    } else {
                        ReportSdk.getInstance().trackEvent(eventId);
                    }
                }
                if (view != null) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            } else {
                if (!reported) {
                    for (String eventId : eventIds) {
                        if (useAltReport) {
                            ReportSdk.getInstance().onCustomReport(eventId, null);
                        } else {
                            ReportSdk.getInstance().trackEvent(eventId);
                        }
                    }
                }
            }
            reported = true;
        }
    }


}
