package com.cyletia.PhotoMotionAnimation.exit;

/**
 * Told by AdsFunctionality when it hands the exit list (0) or the main list (1) to its writer.
 */
public interface ThreadCompleteListener {
	void notifyOfExitThreadComplete();

	void notifyOfMainThreadComplete();
}
