package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Plays the how-to-play video from its URL. The place reached is kept in PlayerState, so the
 * video goes on from there when the fragment is made again. The listener (or a host activity
 * that is one) is told when the player starts and when the video closes: played to its end, or
 * closed with close().
 */
public class VideoPlayerFragment extends Fragment {
    static final String ARG_URL = "videoUrl";

    private VideoPlayerListener listener;
    private VideoView video;
    private boolean closed;

    public static VideoPlayerFragment newInstance(String videoUrl, VideoPlayerListener listener) {
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, videoUrl);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    private VideoPlayerListener listener() {
        if (listener != null) return listener;
        return getActivity() instanceof VideoPlayerListener ? (VideoPlayerListener) getActivity() : null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(requireContext());
        video = new VideoView(requireContext());
        frame.addView(video, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        MediaController controls = new MediaController(requireContext());
        controls.setAnchorView(video);
        video.setMediaController(controls);
        video.setOnPreparedListener(player -> {
            int position = PlayerState.getPosition();
            if (position > 0) video.seekTo(position);
            video.start();
            if (position == 0) UserSession2.addVideoAttempt();
            VideoPlayerListener l = listener();
            if (l != null) l.onPlayerStateChanged(false, true);
        });
        video.setOnCompletionListener(player -> finish(true, false));
        video.setOnErrorListener((player, what, extra) -> {
            ToastUtils.showToast(requireContext(), "The video could not be played");
            finish(false, false);
            return true;
        });
        String url = requireArguments().getString(ARG_URL);
        if (url != null && !url.isEmpty()) video.setVideoURI(Uri.parse(url));
        return frame;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (video != null && !closed) {
            PlayerState.setPosition(video.getCurrentPosition());
            video.pause();
        }
    }

    /** Stops the video and tells the listener it closed (completed: played to its end). */
    public void close(boolean completed) {
        finish(completed, true);
    }

    private void finish(boolean completed, boolean fromUser) {
        if (closed) return;
        closed = true;
        if (video != null) video.stopPlayback();
        PlayerState.reset();
        VideoPlayerListener l = listener();
        if (l != null) l.onVideoClosed(completed, fromUser);
    }

    @Override
    public void onDestroyView() {
        if (video != null && !closed) video.stopPlayback();
        video = null;
        super.onDestroyView();
    }
}
