// Stand-in for AvatarView's picture loader (not served here): shows the name's initial, and loads the picture
// with Glide when there is a url (the initial stays while there is no picture).
package agency.tango.android.avatarview.loader;

import com.bumptech.glide.Glide;

import agency.tango.android.avatarview.views.AvatarView;

public class PicassoLoader {
    public void loadImage(AvatarView avatarView, String imageUrl, String displayName) {
        avatarView.setInitial(displayName);
        if (imageUrl == null || imageUrl.isEmpty()) {
            avatarView.setImageDrawable(null);
        } else {
            Glide.with(avatarView.getContext()).load(imageUrl).into(avatarView);
        }
    }
}
