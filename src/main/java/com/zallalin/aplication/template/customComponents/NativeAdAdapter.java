/*
 * Feeds a RecyclerView from a list of UnifiedNativeAd objects: the page at each position is bound
 * to the ad at the same index in the list. Pages are inflated from native_ad_item, and the holder
 * finds their two views once. The list is kept by reference rather than copied, so the
 * RecyclerView sees changes to it only after the adapter is notified.
 */
package com.zallalin.aplication.template.customComponents;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.AnimalFaceSelfieCamera.R;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;

/**
 * One page per loaded native ad, showing its headline and its call to action.
 */
public class NativeAdAdapter extends RecyclerView.Adapter<NativeAdAdapter.AdHolder> {
    private Context context;
    private ArrayList<UnifiedNativeAd> nativeAds;
    // The most lines a headline may take on its page.
    private int headlineLines;

    public NativeAdAdapter(Context context, ArrayList<UnifiedNativeAd> nativeAds, int headlineLines) {
        this.context = context;
        this.nativeAds = nativeAds;
        this.headlineLines = headlineLines;
    }

    @Override
    public AdHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the view itself; the parent is still
        // passed so the layout params come from it.
        return new AdHolder(LayoutInflater.from(context).inflate(R.layout.native_ad_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AdHolder holder, int position) {
        UnifiedNativeAd ad = nativeAds.get(position);
        // Lines past the cap are cut off, so a long headline cannot push the call-to-action button
        // off the page.
        holder.headline.setMaxLines(headlineLines);
        holder.headline.setText(ad.getHeadline());
        holder.callToAction.setText(ad.getCallToAction());
    }

    @Override
    public int getItemCount() {
        // A null list gives no pages instead of a NullPointerException.
        return nativeAds == null ? 0 : nativeAds.size();
    }

    static class AdHolder extends RecyclerView.ViewHolder {
        TextView headline;
        Button callToAction;

        AdHolder(View itemView) {
            super(itemView);
            headline = itemView.findViewById(R.id.adHeadline);
            callToAction = itemView.findViewById(R.id.adCallToAction);
        }
    }
}
