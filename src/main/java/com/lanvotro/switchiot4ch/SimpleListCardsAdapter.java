/*
 * Binds a list of AbstractModel items to card rows in a RecyclerView, one inflated layout per row,
 * and forwards taps to two listeners the owner registers. Each row shows a model's image, title
 * and message, plus a spinner whose visibility comes straight from getPbWait. Taps on the whole
 * card reach the item listener with the holder's live position, while taps on the image reach the
 * image listener with the position from the last bind. Both listeners must be set before rows can
 * be tapped.
 */
package com.lanvotro.switchiot4ch;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.FadingCircle;

import java.util.ArrayList;

public class SimpleListCardsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Held by reference, not copied, so changes the caller makes to the same list reach the screen
     * only after the adapter is notified.
     */
    private ArrayList<AbstractModel> modelList;

    public SimpleListCardsAdapter(Context mContext, ArrayList<AbstractModel> modelList) {
        this.mContext = mContext;
        this.modelList = modelList;
    }

    /**
     * Swaps in a new list and redraws every row; notifyDataSetChanged runs no item animations, and
     * the old list is no longer read.
     */
    public void updateList(ArrayList<AbstractModel> data) {
        modelList = data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so all rows use the same layout; attachToRoot is false because
        // RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simple_list_cards, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // modelList must be non-null, since size() is called on it directly.
        return modelList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, final int position) {
        if (viewholder instanceof SimpleListCardsAdapter.ViewHolder) {
            AbstractModel abstractModel = getItem(position);
            // getPbWait also serves as the ProgressBar visibility value below. View.VISIBLE shows
            // the spinner and disables the image, so it cannot be tapped while waiting.
            if (abstractModel.getPbWait() == View.VISIBLE) {
                ((ViewHolder) viewholder).imgUser.setEnabled(false);
            } else {
                ((ViewHolder) viewholder).imgUser.setEnabled(true);
            }
            ((ViewHolder) viewholder).imgUser.setImageDrawable(abstractModel.getImage());
            ((ViewHolder) viewholder).itemTxtTitle.setText(abstractModel.getTitle());
            ((ViewHolder) viewholder).itemTxtMessage.setText(abstractModel.getMessage());
            ((ViewHolder) viewholder).progressBar.setVisibility((abstractModel.getPbWait()));
            ((ViewHolder) viewholder).imgUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the model from modelList at tap time using the position captured at
                    // bind, so after updateList it indexes the new list; SetOnImageClickListener
                    // must have been called before the first image tap.
                    mImageClickListener.onImageClick(view, position, modelList.get(position));
                }
            });
        }
    }

    private OnItemClickListener mItemClickListener;

    public void SetOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    private OnImageClickListener mImageClickListener;

    public void SetOnImageClickListener(OnImageClickListener mImageClickListener) {
        this.mImageClickListener = mImageClickListener;
    }

    /**
     * ViewHolder class
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgUser;
        private Sprite fadingCircle;
        private ProgressBar progressBar;
        private TextView itemTxtTitle, itemTxtMessage;

        /**
         * Looks up the row's views once here so binding needs no findViewById; the class is
         * non-static, so its click handler reads the adapter's current modelList and
         * mItemClickListener.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            imgUser = itemView.findViewById(R.id.img_user);

            itemTxtTitle = itemView.findViewById(R.id.item_txt_title);
            itemTxtMessage = itemView.findViewById(R.id.item_txt_message);
            progressBar = itemView.findViewById(R.id.progress);
            // Each holder builds its own fading-circle sprite and starts it once; it is only seen
            // while the ProgressBar is visible.
            fadingCircle = new FadingCircle();
            progressBar.setIndeterminateDrawable(fadingCircle);
            fadingCircle.setColor(Color.parseColor("#999999"));
            fadingCircle.start();
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Looks up the item by the holder's current adapter position rather than the
                    // position at bind time. While the list is being replaced there is none, and
                    // the tap is let go.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION)
                        mItemClickListener.onItemClick(itemView, getAdapterPosition(), modelList.get(getAdapterPosition()));
                }
            });
        }
    }

    /**
     * No bounds check; the position comes from RecyclerView and stays below getItemCount.
     */
    private AbstractModel getItem(int position) {
        return modelList.get(position);
    }

    /**
     * ItemClickListener interface
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, AbstractModel model);
    }

    /**
     * ImageClickListener interface
     */
    public interface OnImageClickListener {
        void onImageClick(View view, int position, AbstractModel model);
    }
}
