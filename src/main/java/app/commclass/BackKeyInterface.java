package app.commclass;

/**
 * Implemented by an activity hosting BackKeyFragments: each started fragment registers itself
 * under its fragmenttype, so that a back press can go to the visible tab's fragment first.
 */
public interface BackKeyInterface {
	void setSelectedFragment(BackKeyFragment selectedFragment, String tag);
}
