/*
 * Feeds a channel grid from a list of channels in which two positions, given by the caller, are ad
 * slots. getItemViewType marks those slots, onCreateViewHolder inflates either an ad layout or a
 * channel cell for that type, and onBindViewHolder fills in only channel cells, with a name and a
 * logo. A click on a channel cell reaches the listener with its adapter position, and that
 * position counts the ad slots.
 */
package ru.selreren.livetv_beta1;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import ru.selreren.livetv_beta1.customcomponents.Utils;
import ru.selreren.livetv_beta1.model.ChannelModel;

public class ChannelAdapterRV extends RecyclerView.Adapter<ChannelAdapterRV.ChanelHolder> {


    public static final int TYPE_ITEM = 0;
    public static final int TYPE_AD = 1;
    public static final int TYPE_AD_TWO = 2;
    private List<ChannelModel.Channel> data;
    private Activity context;
    private OnSelectChannelListner listner;
    /**
     * Screen width in pixels. It stays zero until the first channel cell is bound, and is then
     * read once.
     */
    private int width;
    private int positionAdOne;
    private int positionAdTwo;


    public ChannelAdapterRV(Activity context, List<ChannelModel.Channel> data, OnSelectChannelListner listner, int positionAdOne, int positionAdTwo) {
        this.data = data;
        this.context = context;
        this.listner = listner;
        this.positionAdOne = positionAdOne;
        this.positionAdTwo = positionAdTwo;

    }

    /**
     * Reads the display metrics, copies width, height and density into the shared Utils fields,
     * and returns the width used to size logos.
     */
    private int setscreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Utils.WIDTH = metrics.widthPixels;
        Utils.HEIGHT = metrics.heightPixels;
        Utils.density = metrics.density;

        return metrics.widthPixels;
    }

    @Override
    public int getItemCount() {

        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The first ad slot is checked first, so if both positions were equal that slot would get
        // TYPE_AD.
        if (positionAdOne == position) {
            return TYPE_AD;
        } else if (positionAdTwo == position) {
            return TYPE_AD_TWO;
        }
        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(ChanelHolder holder, int position) {
        ChannelModel.Channel channel = data.get(position);
        // Only channel cells have a name view; ad holders leave it null, so ad rows bind nothing
        // even though their list entries exist.
        if (holder.name != null) {

            holder.name.setText(channel.name);

            if (width <= 0) {
                width = setscreenSize();
            }


            // The logo is resized to a square one fifth of the screen width and scaled to fit
            // inside it; for example, a 1080 px wide screen gives 216 x 216.
            Picasso.with(context).load(channel.logo).resize(width / 5, width / 5).centerInside().into(holder.image);
            holder.image.setContentDescription("Логотип канала " + channel.name);

        }


    }

    @Override
    public ChanelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == TYPE_AD) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.google_ad, parent, false);

        } else if (viewType == TYPE_ITEM) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_channel, parent, false);

        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.google_ad_two, parent, false);

        }

        return new ChanelHolder(view, viewType, listner);
    }



    public static class ChanelHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;
        ImageView image;
        private OnSelectChannelListner listner;

        public ChanelHolder(View itemView, int viewType, OnSelectChannelListner listner) {
            super(itemView);

            // Views and the click listener are wired only for channel cells, so ad rows never
            // report clicks.
            if (viewType == TYPE_ITEM) {
                image = itemView.findViewById(R.id.channel_image);
                name = itemView.findViewById(R.id.name_channel);
                this.listner = listner;
                itemView.setOnClickListener(this);
            }

        }

        @Override
        public void onClick(View v) {
            // This is the adapter position, which includes the ad entries; the receiver maps it
            // back to the original list.
            listner.Onselect(getAdapterPosition());
        }
    }

    public interface OnSelectChannelListner {
        void Onselect(int position);
    }
}
