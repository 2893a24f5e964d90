/*
 * Reuses the whole statistics screen with its own layout and the second app theme, applied by
 * overriding the setupTheme hook that runs before super.onCreate.
 */
package com.velmemex.revolution.view.statistics;

import android.os.Bundle;

import com.velmemex.revolution.R;

public class LocationStatisticsActivity extends StatisticsActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public int getContentView() {
        return R.layout.activity_location_statistics;
    }

    @Override
    public void setupTheme() {
        setTheme(R.style.AppTheme_Theme2);
    }

}
