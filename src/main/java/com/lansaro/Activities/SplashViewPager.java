package com.lansaro.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.lansaro.R;
import com.lansaro.adapter.SplashViewPagerAdapter;
import com.lansaro.com.viewpagerindicator.CirclePageIndicator;
import com.parse.ParseUser;

/**
 * The launcher: the five intro pages, the last of which signs in or up. A user who is still
 * signed in goes straight on to MainScreen.
 */
public class SplashViewPager extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ParseUser.getCurrentUser() != null) {
            startActivity(new Intent(this, MainScreen.class));
            finish();
            return;
        }
        setContentView(R.layout.question_layout_viewpager);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new SplashViewPagerAdapter(getSupportFragmentManager()));
        ((CirclePageIndicator) findViewById(R.id.indicator)).setViewPager(pager);
    }
}
