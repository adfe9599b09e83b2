/*
 * Page frame with a title bar and a content area. Its view fields are filled through the setters.
 * addContentViewAndTitle must not run before the inflater, content group and title view are set.
 * Getters let subclasses reach the title bar widgets.
 */
package com.quaralia.androidmobile.core.superview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 手机页面框架：标题栏和内容区
 */
public class EpointPhoneActivity extends EpointActivityBase {
	/**
	 * Receives inflated page layouts; each addContentViewAndTitle call appends one, so repeated
	 * calls stack layouts.
	 */
	private ViewGroup llContent;
	private ViewGroup scContent;
	private TextView tvTitle;
	private ImageButton ivRight;
	private LayoutInflater inflater;
	private RelativeLayout rlTopBar;
	private Button btRight;

	/**
	 * 把布局加入内容区（铺满），并设置标题
	 */
	public void addContentViewAndTitle(int layoutId, String title) {
		// With attachToRoot true, the call returns llContent rather than the new view, so the new
		// view is taken as the last child.
		inflater.inflate(layoutId, llContent, true);
		View v = llContent.getChildAt(llContent.getChildCount() - 1);
		// The layout params are changed in place before the next layout pass, overriding the sizes
		// given in the layout file.
		v.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		v.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
		tvTitle.setText(title);
	}

	public ViewGroup getLlContent() {
		return llContent;
	}

	public void setLlContent(ViewGroup llContent) {
		this.llContent = llContent;
	}

	public void setScContent(ViewGroup scContent) {
		this.scContent = scContent;
	}

	public TextView getTvTitle() {
		return tvTitle;
	}

	public void setTvTitle(TextView tvTitle) {
		this.tvTitle = tvTitle;
	}

	public ImageButton getIvRight() {
		return ivRight;
	}

	public void setIvRight(ImageButton ivRight) {
		this.ivRight = ivRight;
	}

	public LayoutInflater getInflater() {
		return inflater;
	}

	public void setInflater(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	public RelativeLayout getRlTopBar() {
		return rlTopBar;
	}

	public void setRlTopBar(RelativeLayout rlTopBar) {
		this.rlTopBar = rlTopBar;
	}

	public Button getBtRight() {
		return btRight;
	}

	public void setBtRight(Button btRight) {
		this.btRight = btRight;
	}
}
