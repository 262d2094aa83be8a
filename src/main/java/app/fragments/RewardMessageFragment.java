/*
 * Builds the result step's view from the fragment's arguments. The layout is inflated first, then
 * the text and image views are filled only from values the arguments actually hold, so a missing
 * Bundle or a missing key leaves the layout's own content in place.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import us.evveno.android.arithm.R;

/**
 * The result step of the reward screen: the message and image given in its arguments.
 */
public class RewardMessageFragment extends Fragment {
	/**
	 * Keys of the argument Bundle: the message is read as a string and the image as an int
	 * resource id.
	 */
	public static final String EXTRA_MESSAGE = "us.evveno.android.reward.extra.MESSAGE";
	public static final String EXTRA_IMAGE = "us.evveno.android.reward.extra.IMAGE";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_reward_message, container, false);
		Bundle args = getArguments();
		if (args != null) {
			String message = args.getString(EXTRA_MESSAGE);
			if (message != null) {
				((TextView) view.findViewById(R.id.rewardMessage)).setText(message);
			}
			// 0 is the default when the key is absent and is treated as no image, so only a
			// nonzero id replaces the layout's image.
			int image = args.getInt(EXTRA_IMAGE, 0);
			if (image != 0) {
				((ImageView) view.findViewById(R.id.rewardImage)).setImageResource(image);
			}
		}
		return view;
	}
}
