/*
 * Shows the about screen by inflating activity_about and then calling the base activity's start().
 */
package com.ixranix.utils;

import android.os.Bundle;

import com.ixranix.base.BaseActivity;

public class AboutActivity extends BaseActivity
{
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_about);
      start();
   }
}
