/*
 * Dialog fragment that shows a phone-login view inside a container from its layout and sizes
 * itself to a square when it starts. initViews registers the dialog with the event dispatcher,
 * finds the container by resource name and adds the login view to it. dismiss and onDestroy each
 * unregister it again. onStart sizes the window from the screen's shorter side and stops outside
 * taps from closing it.
 */
package app.dialog;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import event.dispatch.EventDispatcher;
import app.support.ResUtil;
import login.view.PhoneLoginTencentView;

public class LoginDialog extends BaseDialogFragment implements View.OnClickListener {

	private LinearLayout loginControlLayout;

	private LinearLayout.LayoutParams createLayoutParams() {
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * The login view is built with the host activity and this dialog as its click listener. It
	 * fills the container's width and takes only the height it needs.
	 */
	private void addLoginControl() {
		PhoneLoginTencentView phoneLoginView = new PhoneLoginTencentView(hostActivity, this);
		loginControlLayout.addView(phoneLoginView, createLayoutParams());
	}

	@Override
	public String getLayoutName() {
		return "eltator_login_mobile";
	}

	@Override
	public void initViews(View view) {
		EventDispatcher.getInstance().register(this);
		// The container is looked up by name at run time, so this cast fails if the layout has no
		// LinearLayout with that id.
		loginControlLayout = (LinearLayout) view.findViewById(ResUtil.getResId("id", "eltator_linearlayout_logincontrol"));

		addLoginControl();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		EventDispatcher.getInstance().unregister(this);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventDispatcher.getInstance().unregister(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		if (getDialog() != null && getDialog().getWindow() != null) {
			// Taking the shorter side keeps the square on screen in either orientation. For
			// example, on a 1920x1080 landscape screen both sides become (int)(1080 * 0.8) = 864
			// pixels.
			if (dm.widthPixels > dm.heightPixels) {
				getDialog().getWindow().setLayout((int) (dm.heightPixels * 0.8), (int) (dm.heightPixels * 0.8));
			} else {
				getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.8), (int) (dm.widthPixels * 0.8));
			}
		}
		// The user can only leave the dialog through its own controls or the back key.
		getDialog().setCanceledOnTouchOutside(false);
	}

}
