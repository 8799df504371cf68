package com.welrovik.android.utilities;

/**
 * Contract for a container that fades, shows and hides action bubbles.
 */
public interface ActionBubblesContainer {
	/** Set bubble background fade value. */
	public void setActionAlpha(float alpha);

	/** Hide bubble. */
	public void hideActionBubbles();

	/** Show bubble. */
	public void showActionBubbles();
}
