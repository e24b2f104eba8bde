/*
 * Shows each tip's text as one page. The page object is the inflated TextView itself, which
 * instantiateItem adds to the container and destroyItem removes.
 */
package com.tormevex.oscedisability.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.tormevex.oscedisability.R;
import com.tormevex.oscedisability.webservice.responsepojo.TipsResp;

import java.util.List;

/** One tip a page. */
public class UltraPagerAdapter extends PagerAdapter {

    private final List<TipsResp.Result> tips;

    public UltraPagerAdapter(boolean isMultiScr, List<TipsResp.Result> tips) {
        this.tips = tips;
    }

    @Override
    public int getCount() {
        return tips.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The object from instantiateItem is the view, so identity decides the match.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The root of item_tip must be a TextView, or this cast throws ClassCastException.
        TextView txtTip = (TextView) LayoutInflater.from(container.getContext()).inflate(R.layout.item_tip, container, false);
        txtTip.setText(tips.get(position).getTip());
        // The pager expects the page to be in the container when this returns.
        container.addView(txtTip);
        return txtTip;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
