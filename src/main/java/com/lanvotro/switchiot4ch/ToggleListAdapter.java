/*
 * Binds a list of AbstractModel rows to views holding a title, a message and a switch. Row taps
 * and switch flips are passed to the two listeners the owning screen sets. The adapter keeps the
 * owner's list by reference, and updateList swaps it whole and redraws every row. A row tap looks
 * up its position when it happens, while a switch flip reports the position and model captured at
 * the row's last bind.
 */
package com.lanvotro.switchiot4ch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Shows AbstractModel items as rows with a switch, for the schedule, timer and loop timer lists.
 * Both listeners must be set before the user taps. Binding a row sets its switch from the model
 * without calling onChecked; only the user's flip does.
 */
public class ToggleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Held by reference, not copied, so the owner's changes show after a notify.
     */
    private ArrayList<AbstractModel> modelList;

    public ToggleListAdapter(Context mContext, ArrayList<AbstractModel> modelList) {
        this.mContext = mContext;
        this.modelList = modelList;
    }

    /**
     * Replaces the whole list and redraws every row, with no per-item change notices.
     */
    public void updateList(ArrayList<AbstractModel> data) {
        modelList = data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_toggle_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, final int position) {
        // There is one view type, so this check always passes for holders built by
        // onCreateViewHolder.
        if (viewholder instanceof ToggleListAdapter.ViewHolder) {
            final AbstractModel abstractModel = modelList.get(position);
            final ViewHolder holder = (ViewHolder) viewholder;
            holder.itemTxtTitle.setText(abstractModel.getTitle());
            holder.itemTxtMessage.setText(abstractModel.getMessage());
            // Removing the listener first stops setChecked on a recycled row from firing the
            // listener bound for the row it showed before.
            holder.itemSwitch.setOnCheckedChangeListener(null);
            holder.itemSwitch.setChecked(abstractModel.isChecked());
            // The position and model are those of this bind. A list change is seen only after the
            // row is bound again.
            holder.itemSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The model's checked field is not updated here; the listener decides what the
                    // flip does.
                    mCheckedListener.onChecked(buttonView, isChecked, position, abstractModel);
                }
            });
        }
    }

    private OnItemClickListener mItemClickListener;

    public void SetOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    private OnCheckedListener mCheckedListener;

    public void SetOnCheckedListener(OnCheckedListener mCheckedListener) {
        this.mCheckedListener = mCheckedListener;
    }

    /**
     * ViewHolder class
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView itemTxtTitle, itemTxtMessage;
        private SwitchCompat itemSwitch;

        public ViewHolder(final View itemView) {
            super(itemView);
            itemTxtTitle = itemView.findViewById(R.id.item_txt_title);
            itemTxtMessage = itemView.findViewById(R.id.item_txt_message);
            itemSwitch = itemView.findViewById(R.id.item_switch);
            // Set once per holder, so a recycled row keeps this listener and asks for its current
            // position at tap time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // While the list is being replaced there is no position, and the tap is let go.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION)
                        mItemClickListener.onItemClick(itemView, getAdapterPosition(), modelList.get(getAdapterPosition()));
                }
            });
        }
    }

    /**
     * ItemClickListener interface
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, AbstractModel model);
    }

    /**
     * CheckedListener interface
     */
    public interface OnCheckedListener {
        void onChecked(View view, boolean isChecked, int position, AbstractModel model);
    }
}
