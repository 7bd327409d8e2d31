/*
 * Runs a paged intro screen whose pages, button texts, dot drawables and page transition all come
 * from a subclass through package-private abstract hooks. onCreate inflates the intro_view_pager
 * layout, bindViews looks up the pager, dot row and button, and initViews builds the adapter from
 * getPageLayouts, creates one dot per page and listens for page changes. Each page selection
 * switches the button text on the last page, repaints the dots and calls onPageChanged. The next
 * button moves forward one page and calls onFinish once it is pressed on the last page.
 */
package com.evroren.celcoin.Activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.model.types.TransitionType;

import com.evroren.celcoin.ClassesAuxiliares.ActivityHelper;
import com.evroren.celcoin.ClassesAuxiliares.PageIdFragmentAdapter;
import com.evroren.celcoin.R;
import com.utils.CrashlyticsLogger;

abstract public class IntroViewPagerActivity extends BaseToolbarActivity implements
    View.OnClickListener {

  protected ViewPager pager;
  protected LinearLayout dotsLayout;
  protected PagerAdapter adapter;
  protected Button nextButton;
  /**
   * Filled by createDots with one view per page; updateDots repaints through the children of
   * dotsLayout, not through this array.
   */
  protected ImageView[] dots;

  /**
   * Falls back to the bundled filled dot when the subclass returns 0 or a negative id; any
   * positive value is used as a drawable id.
   */
  private int getSelectedDotResource() {
    return getSelectedDotResId() > 0 ? getSelectedDotResId() : R.drawable.filled_dot;
  }

  /**
   * Same fallback rule as the selected dot, with the bundled empty dot as the default.
   */
  private int getEmptyDotResource() {
    return getEmptyDotResId() > 0 ? getEmptyDotResId() : R.drawable.empty_dot;
  }

  /**
   * With 3 pages, index 1 moves smoothly to page 2 and calls onPageAdvanced(1) with the old index,
   * while index 2 calls onFinish instead. Changing the item also reaches the page listener from
   * initViews, which updates the button text and dots.
   */
  private void advancePage(int index) {
    if (index + 1 < adapter.getCount()) {
      pager.setCurrentItem(index + 1, true);
      onPageAdvanced(index);
    } else {
      onFinish();
    }
  }

  /**
   * Gives the child at position the selected drawable and every other child the empty one. A child
   * that is not an ImageView makes the cast throw, which is logged and leaves the repaint part
   * done.
   */
  private void updateDots(int position) {
    try {
      for (int i = 0; i < dotsLayout.getChildCount(); i++) {
        ImageView dot = (ImageView) dotsLayout.getChildAt(i);
        if (i == position) {
          dot.setBackgroundResource(getSelectedDotResource());
        } else {
          dot.setBackgroundResource(getEmptyDotResource());
        }
      }
    } catch (Exception e) {
      Log.e("IntroActivity", "setSelectDot: ", e);
    }
  }

  /**
   * Needs bindViews to have run first. The adapter must exist before createDots, which takes the
   * dot count from it. The listener is added after setAdapter, so the starting page raises no
   * callback: the button keeps the next text and dot 0 is preselected by createDots.
   */
  private void initViews() {
    adapter = new PageIdFragmentAdapter(getSupportFragmentManager(), getPageLayouts());
    pager.setAdapter(adapter);
    ActivityHelper.setPageTransformer(pager, getPageTransformer());
    nextButton.setOnClickListener(this);
    nextButton.setText(getNextButtonText());
    createDots();

    pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrollStateChanged(int state) {
      }

      @Override
      public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        // The last page is position count minus one; with 3 pages, position 2 shows
        // getLastButtonText.
        if (adapter.getCount() == position + 1) {
          nextButton.setText(getLastButtonText());
        } else {
          nextButton.setText(getNextButtonText());
        }
        updateDots(position);
        // The subclass hook runs only after the button text and dots already match the new page.
        IntroViewPagerActivity.this.onPageChanged(position);
      }
    });
  }

  private void bindViews() {
    pager = findViewById(R.id.help_view_pager);
    dotsLayout = findViewById(R.id.layoutDots);
    nextButton = findViewById(R.id.btn_next);
  }

  /**
   * Adds one square dot per page, each side the dot_height dimension, with a left margin of
   * card_view_internal_padding and vertical centering; only the first dot starts selected.
   */
  private void createDots() {
    dots = new ImageView[adapter.getCount()];

    for (int i = 0; i < adapter.getCount(); i++) {
      ImageView view = new ImageView(this);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
          getResources().getDimensionPixelSize(R.dimen.dot_height),
          getResources().getDimensionPixelSize(R.dimen.dot_height));
      params.setMargins(getResources().getDimensionPixelSize(R.dimen.card_view_internal_padding), 0,
          0, 0);
      params.gravity = Gravity.CENTER_VERTICAL;
      view.setLayoutParams(params);
      if (i == 0) {
        view.setBackgroundResource(getSelectedDotResource());
      } else {
        view.setBackgroundResource(getEmptyDotResource());
      }
      view.setAdjustViewBounds(true);
      dots[i] = view;
      dotsLayout.addView(view);
    }
  }

  @Override
  public void onClick(View v) {
    if (v == nextButton) {
      // Only the next button is handled; the page shown at the moment of the click decides between
      // advancing and finishing.
      advancePage(pager.getCurrentItem());
    }
  }

  /**
   * These hooks are package-private, so concrete subclasses must be in the same package.
   * onPageAdvanced runs only on a button-driven move, while onPageChanged runs on every page
   * selection, swipes included.
   */
  abstract void onPageChanged(int position);

  abstract void onFinish();

  abstract String getNextButtonText();

  abstract String getLastButtonText();

  abstract int getSelectedDotResId();

  abstract int getEmptyDotResId();

  abstract TransitionType getPageTransformer();

  abstract int[] getPageLayouts();

  abstract void onPageAdvanced(int index);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Any failure during setup is only logged, and the activity stays open with whatever views
    // were set up.
    try {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.intro_view_pager);
      bindViews();
      initViews();
    } catch (Exception e) {
      Log.e("IntroActivity", "onCreate: ", e);
    }
  }

  @Override
  protected void onDestroy() {
    // The references are cleared after the super call; any code reading these fields after destroy
    // must expect null.
    super.onDestroy();
    try {
      pager = null;
      dotsLayout = null;
      adapter = null;
      nextButton = null;
      dots = null;
    } catch (Exception e) {
      Log.e("IntroActivity", "onDestroy: ", e);
      CrashlyticsLogger.logException(e);
    }
  }
}
