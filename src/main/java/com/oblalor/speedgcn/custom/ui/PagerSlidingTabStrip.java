package com.oblalor.speedgcn.custom.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * A row of tabs for a ViewPager, one per page, that scrolls sideways when the tabs do not fit.
 * Tapping a tab shows its page; swiping the pager moves the indicator line under the tabs and
 * keeps the current tab in view. When the pager's adapter is an IconTabProvider the tabs show its
 * icons (with the page titles beside them when setTextWithIcon is on), otherwise the page titles.
 * With setTabSwitch on, the current tab is filled with the "selector" colour and the others with
 * the "unselector" colour.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/**
	 * Implemented by a pager adapter whose tabs show an icon per page.
	 */
	public interface IconTabProvider {
		int getPageIconResId(int position);
	}

	/** Icon positions for setTextWithIconPosition, relative to the title. */
	private static final int ICON_LEFT = 0;
	private static final int ICON_TOP = 1;
	private static final int ICON_RIGHT = 2;
	private static final int ICON_BOTTOM = 3;

	private final LinearLayout tabsContainer;
	private final PageListener pageListener = new PageListener();
	private ViewPager pager;

	private int tabCount;
	private int currentPosition = 0;
	private float currentPositionOffset = 0f;
	private int selectedPosition = 0;
	private int lastScrollX = 0;

	private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int indicatorColor = 0xFF666666;
	private int indicatorHeight;

	private boolean viewFillParent = false;
	private boolean tabSwitch = false;
	private boolean textWithIcon = false;
	private int textWithIconPosition = ICON_LEFT;
	private boolean allCaps = true;
	private int tabBackgroundSelector = Color.TRANSPARENT;
	private int tabBackgroundUnselector = Color.TRANSPARENT;

	private int scrollOffset;
	private int tabPadding;
	private int tabTextSize;
	private int tabTextColor = 0xFF666666;
	private Typeface tabTypeface = null;
	private int tabTypefaceStyle = Typeface.BOLD;

	private final LinearLayout.LayoutParams wrapTabLayoutParams;
	private final LinearLayout.LayoutParams expandedTabLayoutParams;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		scrollOffset = dp(52);
		indicatorHeight = dp(3);
		tabPadding = dp(12);
		tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());

		indicatorPaint.setStyle(Paint.Style.FILL);

		wrapTabLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		expandedTabLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/**
	 * Binds the strip to pager, whose adapter must already be set, and builds the tabs.
	 */
	public void setViewPager(ViewPager pager) {
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		if (this.pager != null) {
			this.pager.removeOnPageChangeListener(pageListener);
		}
		this.pager = pager;
		pager.addOnPageChangeListener(pageListener);
		notifyDataSetChanged();
	}

	/**
	 * Rebuilds the tabs from the pager's adapter, e.g. after its pages changed.
	 */
	public void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		tabCount = adapter.getCount();
		for (int i = 0; i < tabCount; i++) {
			if (adapter instanceof IconTabProvider) {
				int iconResId = ((IconTabProvider) adapter).getPageIconResId(i);
				if (textWithIcon) {
					addTextIconTab(i, titleOf(adapter, i), iconResId);
				} else {
					addIconTab(i, iconResId);
				}
			} else {
				addTextTab(i, titleOf(adapter, i));
			}
		}
		currentPosition = pager.getCurrentItem();
		selectedPosition = currentPosition;
		currentPositionOffset = 0f;
		updateTabStyles();

		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				currentPosition = pager.getCurrentItem();
				scrollToChild(currentPosition, 0);
			}
		});
	}

	private static String titleOf(PagerAdapter adapter, int position) {
		CharSequence title = adapter.getPageTitle(position);
		return title == null ? "" : title.toString();
	}

	private void addTextTab(int position, String title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		addTab(position, tab);
	}

	private void addIconTab(int position, int resId) {
		ImageButton tab = new ImageButton(getContext());
		tab.setImageResource(resId);
		addTab(position, tab);
	}

	private void addTextIconTab(int position, String title, int resId) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		Drawable icon = getResources().getDrawable(resId);
		switch (textWithIconPosition) {
			case ICON_TOP:
				tab.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
				break;
			case ICON_RIGHT:
				tab.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
				break;
			case ICON_BOTTOM:
				tab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, icon);
				break;
			default:
				tab.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
				break;
		}
		// An icon with no title needs no gap beside it.
		tab.setCompoundDrawablePadding(title.length() == 0 ? 0 : dp(4));
		addTab(position, tab);
	}

	private void addTab(final int position, View tab) {
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(position);
			}
		});
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		tabsContainer.addView(tab, position, viewFillParent ? expandedTabLayoutParams : wrapTabLayoutParams);
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabCount; i++) {
			View tab = tabsContainer.getChildAt(i);
			tab.setLayoutParams(viewFillParent ? expandedTabLayoutParams : wrapTabLayoutParams);
			if (tabSwitch) {
				tab.setBackgroundColor(i == selectedPosition ? tabBackgroundSelector : tabBackgroundUnselector);
			} else {
				tab.setBackgroundColor(Color.TRANSPARENT);
			}
			if (tab instanceof TextView) {
				TextView text = (TextView) tab;
				text.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
				text.setTypeface(tabTypeface, tabTypefaceStyle);
				text.setTextColor(tabTextColor);
				text.setAllCaps(allCaps);
			}
		}
	}

	private void updateSelection(int position) {
		selectedPosition = position;
		if (!tabSwitch) return;
		for (int i = 0; i < tabCount; i++) {
			tabsContainer.getChildAt(i).setBackgroundColor(i == position ? tabBackgroundSelector : tabBackgroundUnselector);
		}
	}

	private void scrollToChild(int position, int offset) {
		if (tabCount == 0) return;
		View tab = tabsContainer.getChildAt(position);
		if (tab == null) return;
		int newScrollX = tab.getLeft() + offset;
		if (position > 0 || offset > 0) {
			newScrollX -= scrollOffset;
		}
		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isInEditMode() || tabCount == 0 || indicatorHeight <= 0) return;

		final int height = getHeight();
		// The line sits under the current tab and slides toward the next one while swiping.
		View currentTab = tabsContainer.getChildAt(currentPosition);
		if (currentTab == null) return;
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
			lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
		}
		indicatorPaint.setColor(indicatorColor);
		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, indicatorPaint);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			View tab = tabsContainer.getChildAt(position);
			if (tab != null) {
				scrollToChild(position, (int) (positionOffset * tab.getWidth()));
			}
			invalidate();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				scrollToChild(pager.getCurrentItem(), 0);
			}
		}

		@Override
		public void onPageSelected(int position) {
			updateSelection(position);
		}
	}

	/** Tabs share the strip's width equally (true) or take the width they need (false). */
	public void setViewFillParent(boolean viewFillParent) {
		this.viewFillParent = viewFillParent;
		updateTabStyles();
	}

	/** Whether the current tab gets the selector background and the others the unselector one. */
	public void setTabSwitch(boolean tabSwitch) {
		this.tabSwitch = tabSwitch;
		updateTabStyles();
	}

	/** Icon tabs also show the page title; takes effect when the tabs are built. */
	public void setTextWithIcon(boolean textWithIcon) {
		this.textWithIcon = textWithIcon;
	}

	/** Where the icon sits beside the title: 0 left, 1 top, 2 right, 3 bottom. */
	public void setTextWithIconPosition(int textWithIconPosition) {
		this.textWithIconPosition = textWithIconPosition;
	}

	public void setTypeface(Typeface typeface, int style) {
		this.tabTypeface = typeface;
		this.tabTypefaceStyle = style;
		updateTabStyles();
	}

	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		invalidate();
	}

	/** Height of the indicator line in pixels; 0 hides it. */
	public void setIndicatorHeight(int indicatorLineHeightPx) {
		this.indicatorHeight = indicatorLineHeightPx;
		invalidate();
	}

	public void setAllCaps(boolean allCaps) {
		this.allCaps = allCaps;
		updateTabStyles();
	}

	/** Background colour of the current tab when tab switching is on. */
	public void setTabBackgroundSelector(int color) {
		this.tabBackgroundSelector = color;
		updateTabStyles();
	}

	/** Background colour of the other tabs when tab switching is on. */
	public void setTabBackgroundUnselector(int color) {
		this.tabBackgroundUnselector = color;
		updateTabStyles();
	}
}
