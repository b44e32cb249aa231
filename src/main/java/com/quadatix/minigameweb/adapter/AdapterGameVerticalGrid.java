/*
 * Feeds a RecyclerView grid of game tiles from a list of GameItem and builds each tile's icon URL
 * from a remote-config directory plus the game id. Binding shows or hides the "new" and
 * "recommended" badges. A tap goes to OnItemClickListener, and a long press opens a one-entry
 * favorite popup whose choice goes to OnMoreButtonClickListener. The adapter holds the list it is
 * given by reference, and the add, set, clear and addAll methods change that list and then notify
 * the view. If a listener is not set, its gesture does nothing.
 */
package com.quadatix.minigameweb.adapter;

import android.content.Context;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.quadatix.minigameweb.R;
import com.quadatix.minigameweb.firebase.FirebaseRemoteConfigUtils;
import com.quadatix.minigameweb.model.GameItem;
import com.quadatix.minigameweb.utils.Tools;

import java.util.List;

public class AdapterGameVerticalGrid extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<GameItem> items;
    private Context ctx;
    /**
     * Read once in the constructor, so a remote value activated later is not seen by an adapter
     * that already exists.
     */
    private String gameIconDirUrl;

    public interface OnMoreButtonClickListener {
        /**
         * onMoreButtonClick gives its single popup entry one of these ids, so the listener can
         * tell from item.getItemId() whether adding (1) or removing (2) was offered.
         */
        int ITEM_ID_ADD_FAVORITE = 1;
        int ITEM_ID_REMOVE_FAVORITE = 2;

        void onItemClick(View view, GameItem obj, MenuItem item);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, GameItem obj, int pos);
    }

    private OnItemClickListener mOnItemClickListener;
    private OnMoreButtonClickListener onMoreButtonClickListener;

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public void setOnMoreButtonClickListener(final OnMoreButtonClickListener onMoreButtonClickListener) {
        this.onMoreButtonClickListener = onMoreButtonClickListener;
    }

    public AdapterGameVerticalGrid(Context context, List<GameItem> items) {
        this.items = items;
        ctx = context;
        // The shared FirebaseRemoteConfigUtils must already have had init() called, because
        // getString reads the config object that init sets.
        gameIconDirUrl = FirebaseRemoteConfigUtils.getInstance().getString(FirebaseRemoteConfigUtils.GAME_ICON_DIR_URL);
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ImageView ivRecommended;
        public ViewGroup lytNew;
        public View lyt_parent;

        public OriginalViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.image);
            ivRecommended = (ImageView) v.findViewById(R.id.iv_recommended);
            lytNew = (ViewGroup) v.findViewById(R.id.lyt_new);
            lyt_parent = v.findViewById(R.id.lyt_parent);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_game_vertical_grid, parent, false);
        return new OriginalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final GameItem gameItem = items.get(position);
        OriginalViewHolder vItem = (OriginalViewHolder) holder;
        // No separator is inserted, so the directory value must end with its own; for a directory
        // "icons/" and id "42" the result is "icons/42.jpg".
        String gameIconFileName = String.format("%s%s%s", gameIconDirUrl, gameItem.id, ".jpg");
        Crashlytics.log(Log.INFO, AdapterGameVerticalGrid.class.getName(), "Game icon url: " + gameIconFileName);

        Tools.displayImageOriginal(ctx, vItem.image, gameIconFileName);

        // Both branches are needed because holders are recycled, and a reused tile would otherwise
        // keep a badge from the game it showed before.
        vItem.lytNew.setVisibility(gameItem.isNew ? View.VISIBLE : View.GONE);
        vItem.ivRecommended.setVisibility(gameItem.isRecommended ? View.VISIBLE : View.GONE);

        // The listeners are replaced on every bind so that they capture the GameItem now shown,
        // not the one from an earlier bind of this holder.
        vItem.lyt_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // Passes the tile's current position, which stays right after inserts above it.
                    mOnItemClickListener.onItemClick(v, gameItem, vItem.getAdapterPosition());
                }
            }
        });

        vItem.lyt_parent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onMoreButtonClickListener != null) {
                    onMoreButtonClick(v, gameItem);
                    return true;
                }

                // Returning false leaves the long press unconsumed when no menu listener is set.
                return false;
            }
        });
    }

    /**
     * Builds a popup themed through PopupMenuStyle and anchored to the long-pressed tile, then
     * forwards the chosen entry together with the tile's GameItem.
     */
    private void onMoreButtonClick(final View view, final GameItem gameItem) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(ctx, R.style.PopupMenuStyle);

        PopupMenu popup = new PopupMenu(ctw, view);
        int itemId;
        int menuStringId;
        // Only one entry is shown, and it is the opposite of the game's current favorite state.
        if (gameItem.isFavorite) {
            itemId = OnMoreButtonClickListener.ITEM_ID_REMOVE_FAVORITE;
            menuStringId = R.string.popup_menu_item_removefavorite;
        } else {
            itemId = OnMoreButtonClickListener.ITEM_ID_ADD_FAVORITE;
            menuStringId = R.string.popup_menu_item_addtofavorite;
        }
        popup.getMenu().add(1, itemId, 1, menuStringId);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                onMoreButtonClickListener.onItemClick(view, gameItem, item);
                return true;
            }
        });
        popup.show();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The position must lie between 0 and the list size, inclusive, or List.add throws before the
     * view is notified.
     */
    public void addItem(GameItem item, int position) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    public void addItem(GameItem item) {
        items.add(item);
        // After the append the new item is last, so with 5 items before the call the insertion is
        // reported at index 5.
        notifyItemInserted(items.size() - 1);
    }

    /**
     * The passed list itself becomes the backing list, so later changes the caller makes to it
     * show only after a notify.
     */
    public void setItems(List<GameItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<GameItem> item) {
        // A null argument is ignored, but an empty list still triggers a full refresh.
        if (item != null) {
            items.addAll(item);
            notifyDataSetChanged();
        }
    }
}
