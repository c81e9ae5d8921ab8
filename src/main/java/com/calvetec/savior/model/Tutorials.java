/*
 * An immutable holder for one tutorials page, where the image is a resource id and the step text
 * may be absent for tips without steps.
 */
package com.calvetec.savior.model;

/**
 * One page of the tutorials tab: a tip's title, description, optional steps and picture.
 */
public class Tutorials {
	private final String mTitle;
	private final String mDescription;
	private final String mStep;
	private final int mImage;

	public Tutorials(String title, String description, String step, int image) {
		mTitle = title;
		mDescription = description;
		mStep = step;
		mImage = image;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getStep() {
		return mStep;
	}

	public int getImage() {
		return mImage;
	}
}
