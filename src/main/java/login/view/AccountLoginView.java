/*
 * A login form for account and password that lets the user pick an account from a history list and
 * sends the login request. init reads manifest metadata, moves any legacy stored accounts into
 * AccountManager, binds the views, fills in the last used account, then attaches listeners. The
 * order matters because the fill step writes into the inputs. The accounts list is shared by the
 * prefill, the history popup's adapter and its delete and select handlers, and fetchAccountList
 * can replace it. A login click checks the agreement box, runs real-name verification when
 * required, then calls doLogin, which hands a successful response to LoginController.
 */
package login.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import sdk.entry.LoginController;
import app.adapter.CommonAdapter;
import app.adapter.ViewHolder;
import app.callback.ChoiceListener;
import sdk.game.entry.net.config.AppConfig;
import app.domain.DomainManager;
import game.sdk.account.net.model.Account;
import game.sdk.account.net.model.AccountListResponse;
import sdk.game.entry.net.bean.LoginResponse;
import sdk.game.base.net.request.JsonCallback;
import sdk.game.base.net.request.RequestBuilder;
import sdk.game.base.net.request.RequestManager;
import app.dialog.CommonDialog;
import app.dialog.ForgetPasswordDialog;
import sdk.game.entry.ui.toast.ToastUtil;
import app.support.AccountManager;
import app.support.PrefsUtils;
import app.support.ResUtil;
import app.verify.VerificationChecker;
import sdk.core.SdkManager;
import sdk.main.GameSdk;
import sdk.util.MetaDataUtil;
import app.report.ReportSdk;

import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Handles its own button clicks: onClick tells the buttons apart by comparing the clicked view
 * with the stored fields, so only the six views registered in bindListeners reach it.
 */
public class AccountLoginView extends FrameLayout implements View.OnClickListener {

    /**
     * Read from manifest metadata in init; it decides whether the passed list or a server request
     * supplies the accounts, the delete icon's checked state, and whether row icons depend on
     * account type.
     */
    private boolean isYybGuide = false;
    private Activity activity;
    private View rootView;
    private EditText accountInput;
    private EditText passwordInput;
    private CheckBox rememberPasswordBox;
    private CheckBox autoLoginBox;
    private LinearLayout accountLayout;
    private Button loginButton;
    private ImageView deleteAccountIcon;
    private ImageView deletePasswordIcon;
    private ImageView moreAccountIcon;
    private TextView forgetPasswordText;
    private TextView forgetPasswordAccountText;
    /**
     * Holds the last account-list response; its list is reversed in place and becomes accounts
     * too.
     */
    private AccountListResponse accountResponse;
    private List<Account> accounts;
    /**
     * Filled only by getOldVersionAccount from the legacy stored string; starts as an empty list
     * when nothing is stored.
     */
    private List<Account> oldAccounts;
    private CommonAdapter<Account> historyAdapter;
    /**
     * Created lazily by showHistoryPopup and set back to null by dismissPopup, so the next open
     * builds a new window at the current row size while reusing the same adapter and ListView.
     */
    private PopupWindow historyPopup;
    private ListView historyListView;
    private LinearLayout checkboxLoginLayout;
    private View agreementLayout;
    private CheckBox acceptAgreementBox;
    private TextView acceptAgreementText;

    /**
     * The layout is inflated with this view as parent, and accounts is stored before init because
     * autoFillFirstAccount reads it.
     */
    public AccountLoginView(Activity context, List<Account> accounts) {
        super(context);
        activity = context;
        rootView = inflate(activity, ResUtil.getResId("layout", "eltator_login_account"), this);
        this.accounts = accounts;
        // 初始化数据
        init();
    }

    // 关闭正在显示的历史账号弹窗
    private void dismissPopup() {
        // Only a showing popup is dismissed and dropped; a hidden one is kept, so showHistoryPopup
        // can simply show it again.
        if (historyPopup != null && historyPopup.isShowing()) {
            historyPopup.dismiss();
            historyPopup = null;
        }
    }

    // 初始化布局
    private void bindViews() {
        accountInput = (EditText) rootView.findViewById(ResUtil.getResId("id", "eltator_account_login_account"));
        passwordInput = (EditText) rootView.findViewById(ResUtil.getResId("id", "eltator_account_login_password"));
        rememberPasswordBox = (CheckBox) rootView.findViewById(ResUtil.getResId("id", "eltator_cb_remember_pad"));
        autoLoginBox = (CheckBox) rootView.findViewById(ResUtil.getResId("id", "eltator_cb_auto_login"));
        accountLayout = (LinearLayout) rootView.findViewById(ResUtil.getResId("id", "eltator_linearlayout_account"));
        loginButton = (Button) rootView.findViewById(ResUtil.getResId("id", "eltator_btn_login_account"));
        deleteAccountIcon = (ImageView) rootView.findViewById(ResUtil.getResId("id", "eltator_login_del_account"));
        deletePasswordIcon = (ImageView) rootView.findViewById(ResUtil.getResId("id", "eltator_login_del_password"));
        moreAccountIcon = (ImageView) rootView.findViewById(ResUtil.getResId("id", "eltator_account_login_more"));
        forgetPasswordText = (TextView) rootView.findViewById(ResUtil.getResId("id", "eltator_login_forget_password"));
        forgetPasswordAccountText = (TextView) rootView.findViewById(ResUtil.getResId("id", "eltator_account_login_forget_password"));
        checkboxLoginLayout = rootView.findViewById(ResUtil.getResId("id", "eltator_linearlayout_checkbox_login"));
        // Restores the auto-login checkbox from the preference that doLogin writes after a
        // successful login; defaults to unchecked.
        autoLoginBox.setChecked((boolean) PrefsUtils.getPref(activity, "isautologin", false));
        agreementLayout = rootView.findViewById(ResUtil.getResId("id", "ilAcceptAgreement"));

        // 判断是否需要显示用户协议
        if (GameSdk.getInstance().hasLoginTreaty() && agreementLayout != null) {
            if (checkboxLoginLayout != null) {
                checkboxLoginLayout.setVisibility(GONE);
            }
            forgetPasswordAccountText.setVisibility(VISIBLE);

            acceptAgreementBox = (CheckBox) rootView.findViewById(ResUtil.getResId("id", "eltator_cb_accept_agreement"));
            acceptAgreementText = (TextView) rootView.findViewById(ResUtil.getResId("id", "eltator_tv_accept_agreement"));
            if (acceptAgreementText != null) {
                acceptAgreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                acceptAgreementText.getPaint().setAntiAlias(true);
                acceptAgreementText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the agreement page in the web activity, passing the URL and a flag
                        // to load it directly.
                        getContext().startActivity(new Intent(getContext(), TwCommonWebActivity.class).putExtra("directLoad", true).putExtra("url", DomainManager.agreementUrl));
                    }
                });
            }
            agreementLayout.setVisibility(VISIBLE);
        }
    }

    // 更新历史数据Adapter
    private void updateHistoryAdapter() {
        // Points the adapter at the current accounts reference; this is needed after
        // fetchAccountList replaces the list or a delete shortens it.
        historyAdapter.setData(accounts);
    }

    // 绑定监听器
    private void bindListeners() {
        loginButton.setOnClickListener(this);
        deleteAccountIcon.setOnClickListener(this);
        deletePasswordIcon.setOnClickListener(this);
        moreAccountIcon.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);
        forgetPasswordAccountText.setOnClickListener(this);

        // Any focus change closes the popup. The account clear icon appears only when the field
        // gains focus with text in it, and it is hidden on blur; there is no watcher on this
        // field, so typing does not change the icon.
        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                dismissPopup();
                if (hasFocus) {
                    String userName = accountInput.getText().toString();
                    if (userName != null && !userName.equals("")) {
                        deleteAccountIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    deleteAccountIcon.setVisibility(View.GONE);
                }
            }
        });

        // Same focus rule for the password field; the watcher below then keeps the icon in step
        // with the text.
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                dismissPopup();
                if (hasFocus) {
                    String password = passwordInput.getText().toString();
                    if (password != null && !password.equals("")) {
                        deletePasswordIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    deletePasswordIcon.setVisibility(View.GONE);
                }
            }
        });

        // onTextChanged also runs for programmatic setText, so filling in a saved password shows
        // the clear icon, and clearing it hides the icon.
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    deletePasswordIcon.setVisibility(View.GONE);
                } else {
                    deletePasswordIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    // 获取用户列表数据
    private void fetchAccountList() {
        // Requests the account list from the passport service under the "getuuid" tag; the result
        // fills the inputs asynchronously once the response arrives.
        RequestBuilder builder = RequestManager.getInstance().newPassportBuilder();
        builder.setTag("getuuid");
        builder.build().start(new JsonCallback<AccountListResponse>(AccountListResponse.class) {
            @Override
            protected void onSuccess(AccountListResponse response) {
                accountResponse = response;
                // Reverses the response list in place before resolveAccount chooses the account to
                // show, so resolveAccount sees the server order backwards. accounts then refers to
                // this same reversed list.
                Collections.reverse(accountResponse.getAccounts());
                Account latestShowAccount = AccountManager.resolveAccount(SdkManager.getInstance().getApplication(), accountResponse.getAccounts());
                accounts = response.getAccounts();
                // 填充最近登录的账号
                if (accounts != null && accounts.size() != 0) {
                    // The inputs are filled only when the list is non-empty; an empty or null list
                    // leaves them as they are.
                    accountInput.setText(latestShowAccount.getUsername());
                    passwordInput.setText(latestShowAccount.getPassword());
                }
            }
        });
    }


    /**
     * Moves accounts kept in a legacy stored string into AccountManager, saving each parsed entry
     * with the flag true. The stored string is then cleared, so a later init finds it empty and
     * skips the loop. It runs before the fill step in init.
     */
    private void getOldVersionAccount() {
        oldAccounts = new ArrayList<>();
        String json = ResUtil.getString2(activity, "eltator_info");
        Log.i("eltator", "getOldVersionAccount");

        if (!TextUtils.isEmpty(json)) {
            oldAccounts = ResUtil.parseInfoList(activity, json);
            if (oldAccounts != null && oldAccounts.size() > 0) {
                for (int i = 0; i < oldAccounts.size(); i++) {
                    Log.i("eltator", oldAccounts.get(i).getUsername());
                    AccountManager.saveAccount(activity, oldAccounts.get(i).getUsername(), oldAccounts.get(i).getPassword(), true);
                }
            }
            ResUtil.putString(activity, "eltator_info", null);
        }
    }

    /**
     * 先进行校验，通过后再登录
     */
    private void verifyThenLogin() {
        // After verification passes, the login goes ahead. Cancelling does nothing, so no request
        // is sent and the form stays as it was.
        new VerificationChecker(activity, new ChoiceListener() {
            @Override
            public void onDone() {
                doLogin();
            }

            @Override
            public void onCancel() {

            }
        }).checkVerification();
    }

    private void init() {
        // Read first because the branch below picks the account source from it: channel builds
        // without the guide flag use the constructor's list, and every other case fetches from the
        // server.
        isYybGuide = MetaDataUtil.getBooleanMeta(activity, "IS_YYB_GUIDE");
        getOldVersionAccount();
        bindViews();
        if (GameSdk.isEltatorChannel()) {
            if (!isYybGuide) {
                autoFillFirstAccount();
            } else {
                fetchAccountList();
            }
        } else {
            fetchAccountList();
        }
        bindListeners();
    }

    /**
     * Reverses the caller's list object in place, then asks AccountManager which account to show.
     * The inputs are filled on the first global layout pass, and the listener then removes itself
     * so later layouts do not overwrite what the user types.
     */
    private void autoFillFirstAccount() {
        if (accounts != null) {
            Collections.reverse(accounts);
        }
        final Account latestShowAccount = AccountManager.resolveAccount(SdkManager.getInstance().getApplication(), accounts);
        // 布局完成后填充最近登录的账号
        if (accounts != null && accounts.size() != 0) {
            passwordInput.getViewTreeObserver().
                    addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            accountInput.setText(latestShowAccount.getUsername());
                            passwordInput.setText(latestShowAccount.getPassword());
                            // removeOnGlobalLayoutListener exists from API 16 onward; older
                            // versions only have the removeGlobalOnLayoutListener name.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                passwordInput.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                passwordInput.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        }
                    });
        }
    }

    private void doLogin() {
        // Records analytics event "90" before the login starts.
        ReportSdk.getInstance().trackEvent("90");

        // The loading dialog is shown before the request; onFailure below dismisses it.
        LoadingDialog.show(activity, "登陆中...", true);
        final String username = accountInput.getText().toString();
        final String password = passwordInput.getText().toString();
        //登陆类型，1-普通登陆，2-MD5登陆
        int type = 1;
        // The login type comes only from the password length: any 32-character string, for example
        // a saved 32-character value, is sent as type 2, and every other length, including empty,
        // is sent as type 1.
        if (password.length() == 32) {
            type = 2;
        }
        RequestBuilder requestBuilder = RequestManager.getInstance().newPassportBuilder();
        requestBuilder.setTag("login");
        requestBuilder.addParam("uname", username);
        requestBuilder.addParam("pwd", password);
        requestBuilder.addParam("type", "" + type);
        requestBuilder.build().start(new JsonCallback<LoginResponse>(LoginResponse.class) {
            @Override
            public void onError(int statusCode, String responseData) {
                super.onError(statusCode, responseData);
                // Skips the dialog if the activity is gone or finishing, since the dialog is shown
                // through that activity's fragment manager.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                String msg = "亲爱的玩家，您好！登录异常，如有需要请联系客服\n错误码：" + statusCode + "\n" + responseData;
                // CommonDialog is a shared instance; it is set up here with the status code and
                // raw response text, made cancelable, and given only its left button, which just
                // closes it.
                CommonDialog dialog = CommonDialog.getInstance();
                dialog.setContent(msg);
                dialog.setCancelableFlag(true);
                dialog.setHideRightButton(true);
                dialog.setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            CommonDialog.getInstance().dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                dialog.show(activity.getFragmentManager(), "onAuthResult");
            }

            @Override
            public void onErrorDetail(int errorCode, String message, String url, String params) {
                super.onErrorDetail(errorCode, message, url, params);
                // Forwards the detailed error, including the URL and parameters, to ReportSdk with
                // category 1.
                ReportSdk.getInstance().reportFailure(1, errorCode, message, url, params);
            }

            @Override
            protected void onSuccess(LoginResponse response) {
                // The response is stored globally in AppConfig, and both checkbox states are saved
                // to preferences before LoginController receives the credentials and the
                // remember-password flag.
                AppConfig.loginResponse = response;
                PrefsUtils.putPref(activity, "isautologin", autoLoginBox.isChecked()); //保存是否自动登录到本地
                PrefsUtils.putPref(activity, "savepsd", rememberPasswordBox.isChecked());// 是否记住密码
                LoginController.getInstance().onLoginResult(activity, username, password, rememberPasswordBox.isChecked(), "1", response);
            }

            @Override
            protected void onFailure(int errorCode, String errorMeg) {
                LoadingDialog.dismiss();
                // Shows the server's failure message as a toast after the loading dialog closes.
                ToastUtil.show(AccountLoginView.this.getContext(), errorMeg);
            }
        });
    }

    /**
     * Works as a toggle. It does nothing when there are no accounts, builds the window on the
     * first open, closes it and returns if it is showing, and otherwise shows it below the account
     * row. The window matches the row's width and is 3.5 times its height: a 48 px row gives a 168
     * px popup after the int cast. The focusable window with a transparent ColorDrawable
     * background lets touches outside close it.
     */
    protected void showHistoryPopup() {
        if (accounts == null || accounts.size() < 1) {
            return;
        }
        if (historyPopup == null) {
            initHistoryPopup();
            updateHistoryAdapter();
            Log.i("eltator", "pop == null");
            historyPopup = new PopupWindow(historyListView, accountLayout.getWidth(), (int) (accountLayout.getHeight() * 3.5));
            historyPopup.setOutsideTouchable(true);
            ColorDrawable background = new ColorDrawable(0);
            historyPopup.setFocusable(true);
            historyPopup.setBackgroundDrawable(background);
        } else if (historyPopup.isShowing()) {
            Log.i("eltator", "isShow");
            historyPopup.dismiss();
            return;
        }else{
            Log.i("eltator", "!isShow");
        }

        historyPopup.showAsDropDown(accountLayout);
    }

    /**
     * Builds the adapter and ListView only once; later calls return at once, so rows keep the
     * handlers created here.
     */
    public void initHistoryPopup() {
        if (historyAdapter != null) {
            return;
        }
        historyAdapter = new CommonAdapter<Account>(activity, ResUtil.getResId("layout", "eltator_login_history_popup")) {
            @Override
            public void convert(ViewHolder helper, final Account item, int position, View contentView) {
                final String accountName = item.getUsername();
                final String password = item.getPassword();

                // A row's selection tick is set when its username exactly matches the current
                // account input, before trimming.
                if (accountName.equals(accountInput.getText().toString())) {
                    helper.setChecked(ResUtil.getResId("id", "eltator_account_is_select"), true);
                } else {
                    helper.setChecked(ResUtil.getResId("id", "eltator_account_is_select"), false);
                }
                helper.setText(ResUtil.getResId("id", "eltator_history_account"), accountName);
                // The delete icon's checked state depends on the channel and the guide flag; the
                // row icon is chosen by account type only in guide mode, with type 1 using its own
                // drawable.
                if (GameSdk.isEltatorChannel() && !isYybGuide) {
                    helper.setChecked(ResUtil.getResId("id", "eltator_iv_del_account"), true);
                } else {
                    helper.setChecked(ResUtil.getResId("id", "eltator_iv_del_account"), false);
                }
                if (isYybGuide) {
                    if (1 == item.getType()) {
                        helper.setImageResource(ResUtil.getResId("id", "eltator_iv_account"), ResUtil.getResId("drawable", "eltator_ic_account_yyb"));
                    } else {
                        helper.setImageResource(ResUtil.getResId("id", "eltator_iv_account"), ResUtil.getResId("drawable", "eltator_user"));
                    }
                }
                // In channel builds, delete removes the account from AccountManager and the first
                // matching entry from accounts. In every build, the inputs are cleared when the
                // deleted name equals the trimmed account text, and the adapter is rebound.
                helper.setOnClickListener(ResUtil.getResId("id", "eltator_iv_del_account"), new OnClickListener() {
                    public void onClick(View v) {
                        if (GameSdk.isEltatorChannel()) {
                            AccountManager.removeAccount(accountName);
                            if (accounts != null) {
                                for (int i = 0; i < accounts.size(); i++) {
                                    if (accounts.get(i).getUsername().equals(accountName)) {
                                        accounts.remove(i);
                                        break;
                                    }
                                }
                            }
                        }
                        if (accountName.equals(accountInput.getText().toString().trim())) {
                            accountInput.setText("");
                            passwordInput.setText("");
                        }
                        updateHistoryAdapter();
                    }
                });
                // Selecting a row closes the popup and fills both inputs. In channel builds
                // without the guide flag, the account is removed and then saved again with the
                // flag true, and the matching list entry's password is refreshed before the rows
                // are redrawn.
                OnClickListener listener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        historyPopup.dismiss();
                        accountInput.setText(accountName);
                        passwordInput.setText(password);
                        if (GameSdk.isEltatorChannel() && !isYybGuide) {
                            AccountManager.removeAccount(accountName);
                            AccountManager.saveAccount(AccountLoginView.this.getContext(), accountName, password, true);
                            if (accounts != null) {
                                for (int i = 0; i < accounts.size(); i++) {
                                    if (accounts.get(i).getUsername().equals(accountName)) {
                                        accounts.get(i).setPassword(password);
                                        break;
                                    }
                                }
                            }
                        }
                        notifyDataSetChanged();
                    }
                };
                helper.setOnClickListener(ResUtil.getResId("id", "eltator_history_account"), listener);
            }
        };
        // The ListView is created in code; empty header and footer views with their dividers
        // enabled draw a divider above the first row and below the last.
        historyListView = new ListView(activity);
        //为listview.添加 页头、页尾
        historyListView.setFooterDividersEnabled(true);
        historyListView.setHeaderDividersEnabled(true);
        historyListView.addHeaderView(new View(activity));
        historyListView.addFooterView(new View(activity));
        historyListView.setDivider(activity.getResources().getDrawable(ResUtil.getResId("drawable", "eltator_divider")));
        historyListView.setAdapter(historyAdapter);
    }

    @Override
    public void onClick(View view) {
        if (view == loginButton) {
            // the agreement row shown at login must be ticked, as for registering
            if (acceptAgreementBox != null && GameSdk.getInstance().getInitBeforeResult() != 1 && !acceptAgreementBox.isChecked()) {
                ToastUtil.show(activity, "请先阅读并同意用户及隐私协议");
                return;
            }
            // When real-name checking is required, verifyThenLogin runs the check first and calls
            // doLogin only if it passes.
            if (GameSdk.getInstance().isRealNameRequired()) {
                verifyThenLogin();
            } else {
                doLogin();
            }
        } else if (view == deleteAccountIcon) {
            // Clearing the account also clears the password, so no saved password stays behind for
            // a different username.
            accountInput.setText("");
            passwordInput.setText("");
            deleteAccountIcon.setVisibility(GONE);
        } else if (view == moreAccountIcon) {
            showHistoryPopup();
        } else if (view == deletePasswordIcon) {
            passwordInput.setText("");
            deletePasswordIcon.setVisibility(GONE);
        } else if (view == forgetPasswordText || view == forgetPasswordAccountText) {
            // Both forget-password links behave the same: they record analytics event "110" and
            // open ForgetPasswordDialog.
            ReportSdk.getInstance().trackEvent("110");
            new ForgetPasswordDialog().show(activity.getFragmentManager(), "twForgetPsdDialog");
        }
    }
}
