package app.dialog;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.support.ResUtil;

/**
 * 礼包兑换Fragment: the gift exchange tab of GiftBagDialog, shown in the dialog's content frame.
 */
public class PasswordFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false: the fragment manager adds the returned view to the container
        // itself.
        return inflater.inflate(ResUtil.getResId("layout", "eltator_fragment_gift_bag"), container, false);
    }
}
