/*
 * Lists ExperienceModel entries as cards with an image and a name, and reports taps to a
 * ReferFragment.OnItemClickListener with the tapped entry's button name. The listener is attached
 * once per view holder when it is created and looks up the row at the moment of the tap, so
 * recycled holders report the entry they currently show.
 */
package com.tormevex.oscedisability.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tormevex.oscedisability.R;
import com.tormevex.oscedisability.fragment.ReferFragment;
import com.tormevex.oscedisability.webservice.responsepojo.ExperienceModel;

import java.util.ArrayList;

public class ExperienceAdapter extends RecyclerView.Adapter<ExperienceAdapter.ViewHolder>{

    private ArrayList<ExperienceModel> data;
    private ReferFragment.OnItemClickListener onItemClickListener;

    public ExperienceAdapter(ArrayList<ExperienceModel> data, ReferFragment.OnItemClickListener onItemClickListener) {
        this.data = data;
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_experience, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);

        // getAdapterPosition is read inside the click rather than captured at creation, because
        // the same holder is rebound to other positions as the list scrolls.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClicked(data.get(viewHolder.getAdapterPosition()).getButton_name());
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ExperienceAdapter.ViewHolder holder, int position) {
        // Glide is given the application context, so the load is tied to the application rather
        // than to the screen; centerCrop fills the image view and cuts off the overflow.
        Glide.with(holder.itemView.getContext().getApplicationContext()).load(data.get(position).getImage_url()).centerCrop().into(holder.imgExp);
        holder.txtName.setText(data.get(position).getButton_name());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        private TextView txtName;
        private ImageView imgExp;

        public ViewHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txtName);
            imgExp = itemView.findViewById(R.id.imgExp);
        }
    }
}
