/*
 * A Dialog that keeps its cancel, dismiss and show listeners only through weak references. Each
 * setter wraps the given listener in a wrapper holding a WeakReference. The wrapper forwards the
 * event only while the listener is still reachable, so the dialog itself never keeps a listener
 * alive.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import java.lang.ref.WeakReference;

public class WrappedDialog extends Dialog {
    /**
     * Forwards onShow while the wrapped listener exists; once it has been collected, or if null
     * was wrapped, the event is dropped.
     */
    public static class ShowListenerWrapper implements OnShowListener {
        private WeakReference<Dialog.OnShowListener> listener;

        public ShowListenerWrapper(OnShowListener listener) {
            this.listener = new WeakReference<Dialog.OnShowListener>(listener);
        }

        @Override
        public void onShow(DialogInterface dialog) {
            OnShowListener l = listener.get();
            if (null != l) {
                l.onShow(dialog);
            }
        }

    }

    public static class DismissListenerWrapper implements OnDismissListener {
        private WeakReference<Dialog.OnDismissListener> listener;

        public DismissListenerWrapper(OnDismissListener listener) {
            this.listener = new WeakReference<Dialog.OnDismissListener>(listener);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            OnDismissListener l = listener.get();
            if (null != l) {
                l.onDismiss(dialog);
            }
        }
    }

    public static class CancelListenerWrapper implements OnCancelListener {
        private WeakReference<Dialog.OnCancelListener> listener;

        public CancelListenerWrapper(OnCancelListener listener) {
            this.listener = new WeakReference<Dialog.OnCancelListener>(listener);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            OnCancelListener l = listener.get();
            if (null != l) {
                l.onCancel(dialog);
            }
        }
    }

    /**
     * theme is passed unchanged to Dialog as the style resource.
     */
    public WrappedDialog(Context context, int theme) {
        super(context, theme);
    }

    public CancelListenerWrapper wrapCancelListener(OnCancelListener listener) {
        return new CancelListenerWrapper(listener);
    }

    public DismissListenerWrapper wrapDismissListener(OnDismissListener listener) {
        return new DismissListenerWrapper(listener);
    }

    public ShowListenerWrapper wrapShowListener(OnShowListener listener) {
        return new ShowListenerWrapper(listener);
    }

    /**
     * The caller must keep its own strong reference to the listener. One referenced only here,
     * such as an inline anonymous class, can be collected at any time and then stops receiving
     * cancel events. The same holds for the dismiss and show setters below.
     */
    @Override
    public void setOnCancelListener(OnCancelListener listener) {
        // Passing null still installs a wrapper, which then does nothing.
        super.setOnCancelListener(wrapCancelListener(listener));
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        super.setOnDismissListener(wrapDismissListener(listener));
    }

    @Override
    public void setOnShowListener(OnShowListener listener) {
        super.setOnShowListener(wrapShowListener(listener));
    }

}
