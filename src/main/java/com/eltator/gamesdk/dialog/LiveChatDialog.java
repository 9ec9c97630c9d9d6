package com.eltator.gamesdk.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;

import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.callback.JavascriptInterCallBack;
import com.eltator.gamesdk.callback.OpenFileChooseProcessCallBack;
import com.eltator.gamesdk.net.model.GetGameCssBean;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.LiveChatView;
import com.eltator.mobile.eventbus.LiveChatEvent;
import com.eltator.mobile.eventbus.event.EventBus;

public class LiveChatDialog extends DialogFragment {
    private LinearLayout llAddWebView;

    public static void showDia(Activity activity, GetGameCssBean getGameCssBean) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("GETGAMECSSBEAN", getGameCssBean);
        LiveChatDialog liveChatDialog = new LiveChatDialog();
        liveChatDialog.setArguments(bundle);
        liveChatDialog.show(activity.getFragmentManager(), "liveChatDialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        final View view = inflater.inflate(TwUtils.addRInfo("layout", "activity_live_chat"), container);
        window.setBackgroundDrawable(new ColorDrawable(0));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView(view);
        return view;
    }

    public void initView(View view) {
        llAddWebView = (LinearLayout) view.findViewById(TwUtils.addRInfo("id", "llAddWebView"));
        // Posts event code 1 with an empty message to announce the chat opening; receivers decide
        // what it means.
        LiveChatEvent liveChatEvent = new LiveChatEvent(1, "");
        EventBus.getDefault().post(liveChatEvent);


        // The chat view is a shared instance kept on TwConnectSDK, so this callback replaces any
        // earlier one; it dismisses only while attached and showing.
        TwConnectSDK.getInstance().liveChatView.setJavascriptInterCallBack(new JavascriptInterCallBack() {
            @Override
            public void javascriptInterfacesListern() {
                if (getActivity() != null) {
                    if (getDialog().isShowing()) {
                        dismiss();
                    }
                }
            }
        });


        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back first navigates inside the web view; only when it cannot go back is the key
                // left to the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (null != TwConnectSDK.getInstance().liveChatView) {
                        if (TwConnectSDK.getInstance().liveChatView.canGoBack()) {
                            TwConnectSDK.getInstance().liveChatView.canGoBackView();
                            return true;
                        }

                    }
                }
                return false;
            }
        });
        TwConnectSDK.getInstance().liveChatView.setOpenFileChooseProcessCallBack(new OpenFileChooseProcessCallBack() {
            @Override
            public void openFileChoose(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                       String acceptType) {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                // Request code 0; the result is forwarded to the shared chat view in
                // onActivityResult.
                startActivityForResult(
                        Intent.createChooser(i, "选择操作"),
                        0);
            }

            @Override
            public void callPhone(String phoneNumber) {
                Intent mIntent = new Intent(Intent.ACTION_CALL);
                Uri data = Uri.parse(phoneNumber);
                mIntent.setData(data);
                // Dials only with CALL_PHONE granted; otherwise requests it with code 1 and the
                // call is not retried here.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.
                        CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED) {
                    startActivity(mIntent);
                } else {
                    ActivityCompat.requestPermissions(getActivity(), new
                            String[]{Manifest.permission.CALL_PHONE}, 1);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // The shared web view is detached on pause so it can be reattached to a fresh
            // container on resume; a view can have only one parent.
            llAddWebView.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reattaches the shared chat view at index 0, creating it from the global context if it
        // was cleared.
        if (null != llAddWebView) {
            try {
                if (null != TwConnectSDK.getInstance().liveChatView) {
                    llAddWebView.addView(TwConnectSDK.getInstance().liveChatView, 0);
                } else {
                    // Uses the global context, not this activity, so the shared view can outlive
                    // the dialog.
                    TwConnectSDK.getInstance().liveChatView = new LiveChatView(TwBaseInfo.gContext);
                    llAddWebView.addView(TwConnectSDK.getInstance().liveChatView, 0);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != TwConnectSDK.getInstance().liveChatView) {
            TwConnectSDK.getInstance().liveChatView.onActivityResult(requestCode, resultCode, data);
        }
    }
}
