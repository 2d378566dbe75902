package kr.co.selderia.moontideskkj;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import kr.co.selderia.moontideskkj.fragments.WeeklyTideFragment;
import kr.co.selderia.moontideskkj.service.TideIntentService;
import kr.co.selderia.moontideskkj.util.AppUtility;

/**
 * A month of daily tide rows of one station, with buttons for the previous and next month. It
 * shares the rows, weather and station of TideWeeklyCalendarActivity, but reads the monthly tide
 * calendar and stops its buttons at the months the server has (the calendar range).
 */
public class TideCalendarActivity extends TideWeeklyCalendarActivity {
    private static final String ARG_POSITION = "arg_position";

    private int position;
    /** First and last month (yyyy-MM) of the calendar range; null until it arrives. */
    private String firstMonth;
    private String lastMonth;

    private View prevButton;
    private View nextButton;
    private TextView monthView;

    private BroadcastReceiver rangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!locationNameEn.equals(intent.getStringExtra(TideIntentService.EXTRA_PARAM_LOCATION_ID))) return;

            String start = intent.getStringExtra(TideIntentService.EXTRA_PARAM_DATE_START);
            String last = intent.getStringExtra(TideIntentService.EXTRA_PARAM_DATE_LAST);
            // Empty dates mean the server named no range, and the buttons stay free.
            firstMonth = (start == null || start.length() < 7) ? null : start.substring(0, 7);
            lastMonth = (last == null || last.length() < 7) ? null : last.substring(0, 7);
            updateButtons();
        }
    };

    @Override
    protected int defaultListType() {
        return WeeklyTideFragment.LIST_TYPE_MONTHLY;
    }

    @Override
    protected int defaultTitle() {
        return R.string.tide_menu_tide_calendar;
    }

    @Override
    protected String calendarAction() {
        return TideIntentService.ACTION_TIDE_CALENDAR;
    }

    @Override
    protected void requestCalendar(String yearMonth, boolean force) {
        TideIntentService.startActionTideCalendar(this, locationNameEn, yearMonth, force);
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tide_calendar);

        position = savedInstanceState == null ? pagesAround() : savedInstanceState.getInt(ARG_POSITION, pagesAround());

        monthView = (TextView) findViewById(R.id.tide_calendar_month);
        prevButton = findViewById(R.id.tide_calendar_prev);
        nextButton = findViewById(R.id.tide_calendar_next);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                position--;
                showPage();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                position++;
                showPage();
            }
        });

        LocalBroadcastManager.getInstance(this).registerReceiver(rangeReceiver,
                new IntentFilter(TideIntentService.ACTION_TIDE_CALENDAR_RANGE_RECEIVED));
        TideIntentService.startActionTideCalendarRange(this, locationNameEn);

        showPage();
    }

    /**
     * Puts a new page for the month shown; the page takes its rows when it is created, so a
     * month's file arriving later brings a new page too.
     */
    private void showPage() {
        monthView.setText(AppUtility.formatDate(pageStart(position).getTime(), getString(R.string.tide_calendar_month_format)));
        updateButtons();

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, WeeklyTideFragment.create(position, listType))
                .commitAllowingStateLoss();
    }

    private void updateButtons() {
        String shown = AppUtility.formatDate(pageStart(position).getTime(), "yyyy-MM");
        prevButton.setEnabled(firstMonth == null || shown.compareTo(firstMonth) > 0);
        nextButton.setEnabled(lastMonth == null || shown.compareTo(lastMonth) < 0);
    }

    @Override
    protected void onCalendarLoaded(String yearMonth) {
        if (AppUtility.formatDate(pageStart(position).getTime(), "yyyy-MM").equals(yearMonth)) {
            showPage();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARG_POSITION, position);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(rangeReceiver);
        super.onDestroy();
    }
}
