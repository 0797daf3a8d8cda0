/*
 * Adapts the avatars of the currently shown pack to a grid and lets the user pick either the first
 * or the second character of the Toon singleton. The item list is read each time from SharedData's
 * show pack, so calling notifyDataSetChanged after a pack or selection change redraws the grid.
 * One touch listener and one click listener are shared by all items and find their avatar through
 * the view tag. The touch listener only adjusts transparency and returns false, so the click
 * listener still receives the tap and applies the selection.
 */
package com.taldavan.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.taldavan.R;
import com.taldavan.application.ActivityCheckoutWrapper;
import com.taldavan.application.Common;
import com.taldavan.application.TaldavanApplication;
import com.taldavan.model.Avatar;
import com.taldavan.model.PackSku;
import com.taldavan.model.SharedData;
import com.taldavan.model.Toon;

final class CharacterGridAdapter extends BaseAdapter {

    private final Context mContext;
    private final ActivityCheckoutWrapper mCheckoutWrapper;
    /**
     * Chooses which Toon avatar this grid edits. It affects both the selection alpha and the click
     * rules, and can be switched later through setFirstCharacterState.
     */
    private boolean mIsFirstCharacter;
    private final View.OnTouchListener mOnTouchListener;
    private final View.OnClickListener mOnClickListener;

    /**
     * Bounds of the item pressed on ACTION_DOWN, shared by all items and used on ACTION_MOVE to
     * tell whether the finger is still inside.
     */
    private Rect mRect;

    public CharacterGridAdapter(boolean isFirstCharacter, ActivityCheckoutWrapper checkoutWrapper, Context context) {
        mIsFirstCharacter = isFirstCharacter;
        mOnClickListener = createOnCharacterClickListener();
        mOnTouchListener = createOnCharacterTouchListener();
        mCheckoutWrapper = checkoutWrapper;
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled view is rebound every time, so the image, alpha, tag and listeners always
        // match the current position.
        Avatar item = getItem(position);
        View v;
        if (convertView == null) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.character_item, parent, false);
        } else {
            v = convertView;
        }

        ImageView avatarImage = (ImageView) v.findViewById(R.id.avatar_image);
        ImageView avatarImageEffect = (ImageView) v.findViewById(R.id.avatar_image_effect);

        avatarImage.setImageResource(item.getSelectResourceId());
        // The selected avatar is drawn fully opaque (0xFF); every other avatar is drawn half
        // transparent (0x80).
        avatarImage.setImageAlpha(getCharacterAlpha(item));

        avatarImageEffect.setImageResource(item.getEffectResourceId());

        // The avatar is stored as the tag so the shared listeners can tell which item was touched.
        v.setTag(getItem(position));
        v.setOnTouchListener(mOnTouchListener);
        v.setOnClickListener(mOnClickListener);
        return v;
    }

    @Override
    public Avatar getItem(int position) {
        return Common.getAvatarCollection(TaldavanApplication.getInstance().getSharedData().getShowPack())[position];
    }

    @Override
    public int getCount() {
        return Common.getAvatarCollection(TaldavanApplication.getInstance().getSharedData().getShowPack()).length;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Switches between editing the first and the second character, and redraws so the alpha
     * reflects the other selection.
     */
    void setFirstCharacterState(boolean isFirstCharacter) {
        this.mIsFirstCharacter = isFirstCharacter;
        notifyDataSetChanged();
    }

    private View.OnTouchListener createOnCharacterTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView avatarImage = ((ImageView) v.findViewById(R.id.avatar_image));
                Avatar avatar = (Avatar) v.getTag();
                // This is true only in second-character mode when the already selected second
                // avatar is touched. In that case the tap will deselect it, so pressing dims it
                // instead of brightening it.
                boolean currentSecondCharacterSelected = (!mIsFirstCharacter) && (avatar == Toon.getInstance().getSecondAvatar());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        avatarImage.setImageAlpha(currentSecondCharacterSelected ? 0x80 : 0xFF);
                        mRect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // getX and getY are relative to the item, so adding its left and top
                        // converts them into the parent coordinates that mRect uses. While the
                        // finger stays inside nothing changes; once it leaves, execution falls
                        // through to the cancel branch.
                        if (mRect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY()))
                            break;
                        // Finger left the item: restore the alpha like a cancel
                    case MotionEvent.ACTION_CANCEL:
                        // Restores the normal selection alpha, except in the deselect case, where
                        // the item returns to fully opaque.
                        avatarImage.setImageAlpha(!currentSecondCharacterSelected ? getCharacterAlpha(avatar) : 0xFF);
                    default:
                        break;
                }
                return false;
            }
        };
    }

    private View.OnClickListener createOnCharacterClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.character_item:
                        Avatar avatar = (Avatar) v.getTag();
                        Toon toon = Toon.getInstance();
                        SharedData sharedData = TaldavanApplication.getInstance().getSharedData();
                        PackSku packSku = Common.PACK_SKUS_BY_PACK.get(sharedData.getShowPack());
                        // An item whose actor equals the shown pack's SKU id opens the buy dialog
                        // instead of being selected. Packs without a SKU never take this path.
                        if (packSku != null && avatar.getActor().equals(packSku.getId())) {
                            AuxDialogsBuy.showBuyDialog(mContext, mCheckoutWrapper, Common.PACK_SKUS_BY_PACK.get(sharedData.getShowPack()));
                        } else {
                            if (mIsFirstCharacter) {
                                toon.setFirstAvatar(avatar);
                                // Choosing a first avatar from a different pack makes that pack
                                // active and clears the second avatar, which belonged to the old
                                // pack.
                                if (sharedData.getShowPack() != sharedData.getActivePack()) {
                                    sharedData.setActivePack(sharedData.getShowPack());
                                    toon.setSecondAvatar(null);
                                }
                            } else {
                                // Tapping the current second avatar again clears it, so the second
                                // character is optional.
                                if (avatar == toon.getSecondAvatar()) {
                                    toon.setSecondAvatar(null);
                                } else {
                                    toon.setSecondAvatar(avatar);
                                    // Choosing a second avatar from another pack activates that
                                    // pack and resets the first avatar to the pack's avatar at
                                    // index 0. Both characters therefore always come from the same
                                    // pack.
                                    if (sharedData.getShowPack() != sharedData.getActivePack()) {
                                        sharedData.setActivePack(sharedData.getShowPack());
                                        toon.setFirstAvatar(Common.getAvatarCollection(sharedData.getShowPack())[0]);
                                    }
                                }
                            }
                        }
                        notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Returns 0xFF when the avatar is the one selected for this grid's character slot, and 0x80
     * otherwise.
     */
    private int getCharacterAlpha(Avatar avatar) {
        Toon toon = Toon.getInstance();
        Avatar selectCharacter = mIsFirstCharacter ? toon.getFirstAvatar() : toon.getSecondAvatar();
        return avatar == selectCharacter ? 0xFF : 0x80;
    }

}
