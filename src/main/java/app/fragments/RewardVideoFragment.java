package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import us.evveno.android.arithm.R;

/**
 * The video step of the reward screen; its button calls the activity's onBackClick.
 */
public class RewardVideoFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_reward_video, container, false);
	}
}
