/*
 * A fragment whose layout is chosen by its arguments. onCreateView reads the layoutId int and
 * inflates that layout, so arguments must be set before the fragment is shown.
 */
package app.invite.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class InviteFragment extends Fragment {

    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments is null when no bundle was set, and reading from it would then throw.
        Bundle bundle = getArguments();
        int index = bundle.getInt("index");
        int layoutId = bundle.getInt("layoutId");
        int count = bundle.getInt("count");
        rootView = inflater.inflate(layoutId, null);
        return rootView;
    }
}
