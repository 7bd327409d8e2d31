package com.evroren.celcoin.Activity;

import app.model.types.TransitionType;

import com.evroren.celcoin.R;

/**
 * The tutorial shown on the first start of the registration check: its pages are stepped with the
 * next button, and the button on the last page closes it.
 */
public class TutorialActivity extends IntroViewPagerActivity {

  @Override
  void onPageChanged(int position) {
  }

  @Override
  void onFinish() {
    finish();
  }

  @Override
  String getNextButtonText() {
    return "Próximo";
  }

  @Override
  String getLastButtonText() {
    return "Começar";
  }

  // 0: the base's own dots

  @Override
  int getSelectedDotResId() {
    return 0;
  }

  @Override
  int getEmptyDotResId() {
    return 0;
  }

  @Override
  TransitionType getPageTransformer() {
    return TransitionType.SLIDE_OVER;
  }

  @Override
  int[] getPageLayouts() {
    return new int[] {R.layout.tutorial_pagina_1, R.layout.tutorial_pagina_2};
  }

  @Override
  void onPageAdvanced(int index) {
  }
}
