package com.torvoza.update.promote;

/**
 * Plain holder for the texts, links and flags of one dialog.
 */
public class DialogItem {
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
