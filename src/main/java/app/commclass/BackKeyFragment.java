package app.commclass;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Tab fragment that takes back presses. Subclasses set fragmenttype in onCreateView; once
 * started, the fragment registers itself with its BackKeyInterface activity under that tag.
 */
public abstract class BackKeyFragment extends Fragment {

	/** The fragment's tag ("home", "jiaoch", "forum", "myself"). */
	protected String fragmenttype;

	@Override
	public void onStart() {
		super.onStart();
		Activity activity = getActivity();
		if (activity instanceof BackKeyInterface) {
			((BackKeyInterface) activity).setSelectedFragment(this, fragmenttype);
		}
	}

	/** Handles a back press; true when it was handled. */
	public abstract boolean onBackPressed();
}
