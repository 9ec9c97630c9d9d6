/*
 * A login form shown inside a TwLoginDialog_tencent, seeded with an account list from the caller.
 * During construction it moves accounts saved under an older preference key into AccountManager
 * and binds the views. It then reverses the list and fills the fields, from the local accounts on
 * the Eltator channel or from a getuuid request otherwise. The accounts field is shared by init,
 * loadUuidAccounts, the history popup and its adapter, and the request may replace it. Logging in
 * reports error details to ReportSdk and passes the response to LoginController, and a register
 * link returns to the owning dialog.
 */
package login.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.dialog.ForgetPasswordDialog;
import com.eltator.gamesdk.dialog.TwLoginDialog_tencent;
import sdk.game.base.net.request.JsonCallback;
import sdk.game.base.net.request.RequestBuilder;
import sdk.game.base.net.request.RequestManager;
import game.sdk.account.net.model.Account;
import game.sdk.account.net.model.AccountListResponse;
import sdk.game.entry.net.bean.LoginResponse;
import sdk.game.entry.net.config.AppConfig;
import sdk.game.entry.ui.toast.ToastUtil;
import app.support.AccountManager;
import app.support.PrefsUtils;
import app.support.ResUtil;
import app.report.ReportSdk;
import com.eltator.gamesdk.widget.LoadingDialog;
import sdk.entry.LoginController;
import sdk.main.GameSdk;
import sdk.core.SdkManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TencentLoginView extends FrameLayout implements View.OnClickListener {

    private TencentHistoryAdapter historyAdapter;
    /**
     * Only dismissHistoryPopup sets this back to null; closing through toggleHistoryPopup keeps
     * the instance for reuse.
     */
    private PopupWindow historyPopup;
    private View rootView;
    private ListView historyListView;
    private EditText accountEdit;
    private EditText passwordEdit;
    private CheckBox rememberCheck;
    private CheckBox autoLoginCheck;
    private LinearLayout accountLayout;
    private Button loginButton;
    private ImageView clearAccountButton;
    private ImageView clearPasswordButton;
    private ImageView moreButton;
    private Activity activity;
    private TextView forgetPasswordText;
    private TextView regAccountText;
    /**
     * Used here only to switch the owning dialog to its register screen.
     */
    private TwLoginDialog_tencent loginDialog;
    private AccountListResponse accountListResponse;
    /**
     * Holds accounts parsed from the older storage key during migration; it is not read after
     * getOldVersionAccount.
     */
    private List<Account> localAccounts;
    /**
     * The constructor's list at first; loadUuidAccounts may replace it with the server list. Every
     * reader, the adapter included, goes through this field.
     */
    private List<Account> accounts;

    public TencentLoginView(Activity activity, TwLoginDialog_tencent loginDialog, List<Account> list) {
        super(activity);
        this.loginDialog = loginDialog;
        this.activity = activity;
        rootView = FrameLayout.inflate(activity, ResUtil.getResId("layout", "eltator_login_account_tencent"), this);
        // The list is held by reference, so the in-place reverse in init also reverses the
        // caller's list.
        accounts = list;
        init();
    }

    private void dismissHistoryPopup() {
        if (historyPopup != null && historyPopup.isShowing()) {
            historyPopup.dismiss();
            historyPopup = null;
        }
    }

    /**
     * Only the auto-login box is restored from preferences (default false); the remember box keeps
     * its layout state.
     */
    private void bindViews() {
        accountEdit = (EditText) rootView.findViewById(ResUtil.getResId("id", "eltator_account_login_account"));
        passwordEdit = (EditText) rootView.findViewById(ResUtil.getResId("id", "eltator_account_login_password"));
        rememberCheck = (CheckBox) rootView.findViewById(ResUtil.getResId("id", "eltator_cb_remember_pad"));
        autoLoginCheck = (CheckBox) rootView.findViewById(ResUtil.getResId("id", "eltator_cb_auto_login"));
        autoLoginCheck.setChecked((Boolean) PrefsUtils.getPref(activity, "isautologin", false));
        accountLayout = (LinearLayout) rootView.findViewById(ResUtil.getResId("id", "eltator_linearlayout_account"));
        loginButton = (Button) rootView.findViewById(ResUtil.getResId("id", "eltator_btn_login_account"));
        clearAccountButton = (ImageView) rootView.findViewById(ResUtil.getResId("id", "eltator_login_del_account"));
        clearPasswordButton = (ImageView) rootView.findViewById(ResUtil.getResId("id", "eltator_login_del_password"));
        moreButton = (ImageView) rootView.findViewById(ResUtil.getResId("id", "eltator_account_login_more"));
        forgetPasswordText = (TextView) rootView.findViewById(ResUtil.getResId("id", "eltator_login_forget_password"));
        regAccountText = (TextView) rootView.findViewById(ResUtil.getResId("id", "eltator_login_regaccount"));
    }

    private void bindListeners() {
        loginButton.setOnClickListener(this);
        clearAccountButton.setOnClickListener(this);
        clearPasswordButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        regAccountText.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);
        // Any focus change on either field closes and discards the dropdown. Each field's clear
        // button shows only when focus arrives with text present.
        accountEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String account = accountEdit.getText().toString();
                dismissHistoryPopup();
                if (hasFocus) {
                    if (account != null && !account.equals("")) {
                        clearAccountButton.setVisibility(VISIBLE);
                    }
                } else {
                    clearAccountButton.setVisibility(GONE);
                }
            }
        });

        passwordEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String password = passwordEdit.getText().toString();
                dismissHistoryPopup();
                if (hasFocus) {
                    if (password != null && !password.equals("")) {
                        clearPasswordButton.setVisibility(VISIBLE);
                    }
                } else {
                    clearPasswordButton.setVisibility(GONE);
                }
            }
        });
    }

    /**
     * On success the response list is reversed in place and one entry is chosen by
     * AccountManager.resolveAccount. The list then becomes accounts, so the popup shows the server
     * entries.
     */
    private void loadUuidAccounts() {
        RequestBuilder requestBuilder = RequestManager.getInstance().newPassportBuilder();
        requestBuilder.setTag("getuuid");
        requestBuilder.build().start(new JsonCallback<AccountListResponse>(AccountListResponse.class) {
            @Override
            protected void onSuccess(AccountListResponse response) {
                accountListResponse = response;
                // Reverses the same list object that accounts is then set to, so [a, b, c] becomes
                // [c, b, a] for both.
                Collections.reverse(accountListResponse.getAccounts());
                Account account = AccountManager.resolveAccount(SdkManager.getInstance().getApplication(), accountListResponse.getAccounts());
                accounts = response.getAccounts();
                // A null or empty server list leaves the fields as init last set them.
                if (accounts == null || accounts.size() == 0) {
                    return;
                }
                accountEdit.setText(account.getUserName());
                passwordEdit.setText(account.getPassword());
            }
        });
    }

    /**
     * Migration runs before anything reads AccountManager. bindViews must come before any setText.
     * After the channel branch the fields are filled once more from accounts; in the non-Eltator
     * case this uses the caller's list, and the getuuid callback writes them again when it
     * succeeds.
     */
    private void init() {
        getOldVersionAccount();
        bindViews();
        if (accounts != null) {
            // In-place reversal, so index 0 is the caller's last entry.
            Collections.reverse(accounts);
        }
        //使用本地保存的账号，否则向服务器请求
        if (GameSdk.isEltatorChannel()) {
            Account account = AccountManager.resolveAccount(activity, accounts);
            // Fields are written only when the list has entries.
            if (accounts != null && accounts.size() != 0) {
                accountEdit.setText(account.getUserName());
                passwordEdit.setText(account.getPassword());
            }
        } else {
            loadUuidAccounts();
        }
        bindListeners();
        Account account = AccountManager.resolveAccount(activity, accounts);
        if (accounts != null && accounts.size() != 0) {
            accountEdit.setText(account.getUserName());
            passwordEdit.setText(account.getPassword());
        }
    }

    /**
     * 获取老版本保存的账号信息
     */
    private void getOldVersionAccount() {
        // Starts as an empty list so the field is non-null even when no old data exists.
        localAccounts = new ArrayList<>();
        String oldData = ResUtil.getString2(activity, "eltator_info");
        // Each parsed account is saved through AccountManager.saveAccount with true, then the old
        // key is set to null. The migration therefore runs at most once per stored value.
        if (!TextUtils.isEmpty(oldData)) {
            localAccounts = ResUtil.parseInfoList(activity, oldData);
            // The parser may return null, which this check handles.
            if (localAccounts != null && localAccounts.size() > 0) {
                for (int i = 0; i < localAccounts.size(); i++) {
                    Log.i("eltator", localAccounts.get(i).getUserName());
                    AccountManager.saveAccount(activity, localAccounts.get(i).getUserName(), localAccounts.get(i).getPassword(), true);
                }
            }
            //清除本地的老版本保存的账号信息
            ResUtil.putString(activity, "eltator_info", null);
        }
    }

    /**
     * Returns silently with no accounts. The adapter and ListView are built once; the popup is
     * sized from the account row, so a 40 px row gives a 140 px list.
     */
    protected void toggleHistoryPopup() {
        if (accounts == null || accounts.size() < 1) {
            return;
        }
        if (historyPopup == null) {
            if (historyAdapter == null) {
                historyAdapter = new TencentHistoryAdapter();
                historyListView = new ListView(activity);
                historyListView.setFooterDividersEnabled(true);
                historyListView.setHeaderDividersEnabled(true);
                // Empty header and footer views with dividers enabled draw lines above the first
                // and below the last row.
                historyListView.addHeaderView(new View(activity));
                historyListView.addFooterView(new View(activity));
                historyListView.setDivider(activity.getResources().getDrawable(ResUtil.getResId("drawable", "eltator_divider")));
                historyListView.setAdapter(historyAdapter);
            }
            historyPopup = new PopupWindow(historyListView, accountLayout.getWidth(), (int) (3.5 * accountLayout.getHeight()));

            // Outside touch on a transparent background lets a tap beside the list close it.
            historyPopup.setOutsideTouchable(true);
            ColorDrawable color = new ColorDrawable(0);
            historyPopup.setFocusable(true);
            historyPopup.setBackgroundDrawable(color);
        } else if (historyPopup.isShowing()) {
            historyPopup.dismiss();
            return;
        }
        historyPopup.showAsDropDown(accountLayout);
    }

    @Override
    public void onClick(View v) {
        if (v == loginButton) {
            LoadingDialog.show(activity, "", true);
            final String account = accountEdit.getText().toString();
            final String password = passwordEdit.getText().toString();
            // A password of exactly 32 characters sends type "2"; any other length sends "1".
            int loginType = 1;
            if (password.length() == 32) {
                loginType = 2;
            }
            RequestBuilder requestBuilder = RequestManager.getInstance().newPassportBuilder();
            requestBuilder.setTag("login");
            requestBuilder.addParam("uname", account);
            requestBuilder.addParam("pwd", password);
            requestBuilder.addParam("type", "" + loginType);
            requestBuilder.build().start(new JsonCallback<LoginResponse>(LoginResponse.class) {
                @Override
                public void onErrorDetail(int errCode, final String errMsg, String url, String params) {
                    // super runs first so the base handling still happens before the failure is
                    // reported with code 1 and the request's URL and parameters.
                    super.onErrorDetail(errCode, errMsg, url, params);
                    //上报登录失败信息
                    ReportSdk.getInstance().reportFailure(1, errCode, errMsg, url, params);
                }
                @Override
                protected void onSuccess(LoginResponse response) {
                    // The global response is set before the preferences and the LoginController
                    // call, so both can read it. The channel passed is the literal "1".
                    AppConfig.loginResponse = response;
                    PrefsUtils.putPref(activity, "isautologin", autoLoginCheck.isChecked());
                    PrefsUtils.putPref(activity, "savepsd", rememberCheck.isChecked());
                    LoginController.getInstance().onLoginResult(activity, account, password, rememberCheck.isChecked(), "1", response);
                }

                @Override
                protected void onFailure(int code, String message) {
                    // Only the failure path closes the loading dialog here, followed by a toast
                    // with the server message.
                    LoadingDialog.dismiss();
                    ToastUtil.show(getContext(), message);
                }
            });

        } else if (v == clearAccountButton) {
            // Clearing the account also clears the password.
            accountEdit.setText("");
            passwordEdit.setText("");
            clearAccountButton.setVisibility(GONE);
        } else if (v == moreButton) {
            toggleHistoryPopup();
        } else if (v == clearPasswordButton) {
            passwordEdit.setText("");
            clearPasswordButton.setVisibility(GONE);
        } else if (v == forgetPasswordText) {
            ForgetPasswordDialog forgetPasswordDialog = new ForgetPasswordDialog();
            forgetPasswordDialog.show(activity.getFragmentManager(), "twForgetPsdDialog");
        } else if(v == regAccountText){
            loginDialog.showRegister();
        }
    }

    /**
     * Reads the accounts field on every call, so it follows a replacement made by
     * loadUuidAccounts. Rows are identified only by position.
     */
    class TencentHistoryAdapter extends BaseAdapter {

        private LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public TencentHistoryAdapter() {
        }

        @Override
        public int getCount() {
            // Closes a showing popup once deletions have emptied the list.
            if (accounts.size() == 0 && historyPopup != null && historyPopup.isShowing()) {
                historyPopup.dismiss();
            }
            return accounts.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            TextView accountText;
            ImageView selectIcon;
            ImageView deleteIcon;

            /**
             * Gives the row's views the row position as their id.
             */
            void applyId(int id) {
                accountText.setId(id);
                selectIcon.setId(id);
                deleteIcon.setId(id);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Captured per bind, so the click listeners act on the account this recycled row now
            // shows.
            final String account = accounts.get(position).getUserName();
            final String password = accounts.get(position).getPassword();
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(ResUtil.getResId("layout", "eltator_login_history_popup"), null);
                viewHolder = new ViewHolder();

                viewHolder.accountText = (TextView) convertView.findViewById(ResUtil.getResId("id", "eltator_history_account"));

                viewHolder.selectIcon = (ImageView) convertView.findViewById(ResUtil.getResId("id", "eltator_account_is_select"));
                viewHolder.deleteIcon = (ImageView) convertView.findViewById(ResUtil.getResId("id", "eltator_iv_del_account"));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (viewHolder != null) {
                convertView.setId(position);
                viewHolder.applyId(position);
                Log.i("eltator", "name : " + account);
                viewHolder.accountText.setText(accounts.get(position).getUserName());
                // Marks the row whose name exactly matches the account field.
                if (account.equals(accountEdit.getText().toString())) {
                    viewHolder.selectIcon.setVisibility(VISIBLE);
                } else {
                    viewHolder.selectIcon.setVisibility(GONE);
                }
                viewHolder.accountText.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // On the Eltator channel the chosen account is removed from AccountManager
                        // and saved again with this password. The first in-memory entry with the
                        // same name is then updated with the password.
                        historyPopup.dismiss();
                        accountEdit.setText(account);
                        passwordEdit.setText(password);
                        //保存账号和密码
                        if (GameSdk.isEltatorChannel()) {
                            AccountManager.removeAccount(account);
                            AccountManager.saveAccount(getContext(), account, password, true);
                            if (accounts != null) {
                                for (int i = 0; i < accounts.size(); i++) {
                                    if (accounts.get(i).getUserName().equals(account)) {
                                        accounts.get(i).setPassword(password);
                                        break;
                                    }
                                }
                            }
                        }
                        historyAdapter.notifyDataSetChanged();
                    }
                });
                // Set on every bind because recycled rows keep their last visibility; deleting is
                // offered only on the Eltator channel.
                if (!GameSdk.isEltatorChannel()) {
                    viewHolder.deleteIcon.setVisibility(GONE);
                } else {
                    viewHolder.deleteIcon.setVisibility(View.VISIBLE);
                }
                viewHolder.deleteIcon.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Removes the account from AccountManager and drops only the first
                        // matching entry from accounts. Removing from accounts is what makes
                        // getCount shrink and can close the popup.
                        if (GameSdk.isEltatorChannel()) {
                            AccountManager.removeAccount(account);
                            if (accounts != null) {
                                for (int i = 0; i < accounts.size(); i++) {
                                    if (accounts.get(i).getUserName().equals(account)) {
                                        accounts.remove(i);
                                        break;
                                    }
                                }
                            }
                        }
                        // Compared with the trimmed field text, so a field holding "bob " matches
                        // the account "bob".
                        if (account.equals(accountEdit.getText().toString().trim())) {
                            accountEdit.setText("");
                            passwordEdit.setText("");
                        }
                        notifyDataSetChanged();
                    }
                });
            }
            return convertView;
        }
    }
}
