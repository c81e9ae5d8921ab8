/*
 * Dialog settings held as public fields, with no logic of their own.
 */
package com.torvoza.update.promote;

import java.io.Serializable;

/**
 * Plain holder for the texts, links and flags of one dialog, with the rules for how often and how
 * long it may show. PromoteActivity gets it as the Serializable extra "config".
 */
public class ShowInfo implements Serializable {
	/**
	 * Every field is a String or a primitive, so the object serializes as it is; a new field must
	 * be serializable too.
	 */
	public String frequency;
	public int limitTimes;
	public boolean absoluteExpire;
	/** Seconds, from 2010-02-01 when absoluteExpire is set, else from the first show. */
	public long expired;
	public String title;
	public String content;
	public String iconUrl;
	public String downloadUrl;
	public String okText;
	public String cancelText;
	public boolean isShowCheckBox;
	public boolean isForceUpdate;
	public String showModel;
	public String promotePackageName;
}
