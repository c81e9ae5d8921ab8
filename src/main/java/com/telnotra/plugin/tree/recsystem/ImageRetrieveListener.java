package com.telnotra.plugin.tree.recsystem;

/**
 * Implemented by callers waiting for an image. It is called with the local path only on success.
 */
public interface ImageRetrieveListener {
	// Retrieve image path succeed.
	public void onImageRetrieved(String imagePath);
}
