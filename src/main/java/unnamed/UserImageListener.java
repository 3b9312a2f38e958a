package unnamed;

import android.widget.ImageView;

/** Lets a list (the ticket comments) have the screen load the user's picture into a view. */
public interface UserImageListener {
    void refreshUserImage(ImageView userImage);
}
