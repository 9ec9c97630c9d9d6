/*
 * Builds the login dialog's body. initViews binds the three tab labels to this listener and starts
 * on the account view. Each click empties the one container and adds a new view for the chosen
 * tab. Views are created anew on every switch, so input typed in one tab is gone when another is
 * chosen, and the account view reloads the saved accounts each time it appears.
 */
package sdk.game.entry.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.BaseDialogFragment;
import app.support.AccountManager;
import app.support.ResUtil;
import login.view.AccountLoginView;
import login.view.AccountRegisterView;
import login.view.PhoneLoginView;

/**
 * Official login dialog. It swaps the account, phone and register views in one container; the
 * account view lists the accounts saved for this game.
 */
public class LoginDialog extends BaseDialogFragment implements View.OnClickListener {
    private LinearLayout childContainer;
    private TextView phoneLoginText;
    private TextView accountLoginText;
    private TextView registerText;

    @Override
    public void onClick(View view) {
        // The container holds one child at a time.
        childContainer.removeAllViews();
        // A click from a view that matches none of the three labels leaves the container empty,
        // because the old child was already removed.
        if (view == phoneLoginText) {
            childContainer.addView(new PhoneLoginView(hostActivity), getChildViewParams());
        } else if (view == accountLoginText) {
            showAccountLoginView();
        } else if (view == registerText) {
            childContainer.addView(new AccountRegisterView(hostActivity), getChildViewParams());
        }
    }

    private void showAccountLoginView() {
        // The saved accounts are read again on each call, so an account stored since the last
        // switch shows up in the list.
        AccountLoginView loginView = new AccountLoginView(hostActivity, AccountManager.loadAppDirAccounts());
        childContainer.addView(loginView, getChildViewParams());
    }

    private LinearLayout.LayoutParams getChildViewParams() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public String getLayoutName() {
        return "eltator_login_child";
    }

    @Override
    public void initViews(View view) {
        if (getDialog() != null) {
            // Touches outside the dialog do not cancel it; getDialog can be null when the fragment
            // has no dialog, hence the check.
            getDialog().setCanceledOnTouchOutside(false);
        }
        childContainer = (LinearLayout) view.findViewById(ResUtil.getResId("id", "eltator_linearlayout_logincontrol"));
        phoneLoginText = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_phonelogin"));
        accountLoginText = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_alreadyaccount"));
        registerText = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_registeraccount"));
        phoneLoginText.setOnClickListener(this);
        accountLoginText.setOnClickListener(this);
        registerText.setOnClickListener(this);

        // The account tab is shown first, before any click.
        showAccountLoginView();
    }
}
