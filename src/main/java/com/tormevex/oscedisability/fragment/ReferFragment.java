/*
 * Declares an empty fragment and a callback that receives a clicked item's name.
 */
package com.tormevex.oscedisability.fragment;

import androidx.fragment.app.Fragment;

public class ReferFragment extends Fragment {

    public interface OnItemClickListener {
        void onItemClicked(String name);
    }
}
