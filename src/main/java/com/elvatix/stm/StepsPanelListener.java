package com.elvatix.stm;

/**
 * Callbacks for next and back navigation requested from a steps panel.
 */
public interface StepsPanelListener {
	
	/**
	 * Called when next action is requested.
	 */
	 public void onActionNext();
	 
	/**
	 * Called when back action is requested.
	 */
	 public void onActionBack();
}
