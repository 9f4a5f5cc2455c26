/*
 * Lets the user pick a birthday on three wheels and returns it together with the derived age.
 * onCreate reads the "update_age_key" string from the intent into the year, month and day fields,
 * builds the views, then fills the year, month and day wheels in that order. Each wheel listener
 * updates its own field. The year and month listeners also rebuild the day wheel so its length
 * fits the month, and every change refreshes the age label. Leaving by the title-bar back button
 * or the hardware back key calls finishWithResult, which returns RESULT_OK with the date and age.
 */
package com.talvetra.gamesdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.widget.wheelview.OnItemSelectedListener;
import com.talvetra.gamesdk.widget.wheelview.WheelView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MDKEditGuestUserAgeActivity extends ScreenAwareActivity {
	
	private TextView titleTv;
    private TextView ageView;
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private RelativeLayout backBtn;
    /**
     * Holds the time the activity was created. Its year is the top of the year wheel and the base
     * for mapping wheel indices back to years.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * month runs from 1 to 12, unlike Calendar.MONTH, and day also starts at 1; the wheels use
     * index = value - 1.
     */
    private int year, month, day;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "mdk_usercenter_userinfo_editage_layout"));
        readBirthday(getIntent());
        initViews();
        updateYearWheel();
        updateMonthWheel();
        updateDayWheel();
    }
    
    private void readBirthday(Intent data) {
    	String birthDayStr = "";
    	if(data != null) {
    		birthDayStr = data.getStringExtra("update_age_key");
		} else {
			MoMoLog.e("服务器没有下发生日的时间戳");
			finish();
		}
    	DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    	Date date = null;
		try {
			// A null extra is parsed as an empty string, which throws ParseException and leaves
			// date null.
			date = df.parse(birthDayStr == null ? "" : birthDayStr);
		} catch (ParseException e) {
			MoMoLog.e("===== 生日日期格式不对，转化异常 ======");
			e.printStackTrace();
		}
		// A missing or unreadable birthday leaves the wheels at today's date.
		Calendar birthCal = Calendar.getInstance();
		if (date != null) {
			birthCal.setTime(date);
		}
		this.year = birthCal.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so one is added to keep month in 1..12 for the wheels and
		// the result string.
		this.month = birthCal.get(Calendar.MONTH) + 1;
		this.day = birthCal.get(Calendar.DATE);
		MoMoLog.i("===== 年 " + this.year + " ===== 月 "+ this.month + "====== 日 " + this.day);
    }

    private void updateDayWheel() {
    	List<String> dayList = new ArrayList<String>();
    	int daysInMonth = getDaysInMonth(this.year, this.month);
    	// Clamps day when the month gets shorter. For example, with day 31 and a switch to month
    	// 4, day becomes 30 and the wheel starts at index 29.
    	this.day = Math.min(this.day, daysInMonth);
    	for(int i = 1; i <= daysInMonth; i++) {
    		dayList.add(i + "日");
    	}
    	dayWheel.setItems(dayList);
    	dayWheel.setInitPosition(this.day - 1);
    	dayWheel.setTextSize(17);
    }

	private void updateMonthWheel() {
		List<String> monthList = new ArrayList<String>();
		for(int i = 1; i <= 12; i++) {
			monthList.add(i + "月");
		}
		monthWheel.setItems(monthList);
		monthWheel.setInitPosition(this.month - 1);
		monthWheel.setTextSize(17);
	}

	private void updateYearWheel() {
		int currentYear = calendar.get(Calendar.YEAR);
		List<String> yearList = new ArrayList<String>();
		// The wheel lists 101 years, from 100 years before the current year up to the current
		// year, so index 0 is the oldest year.
		for(int i = (currentYear - 100) ; i <= currentYear; i++) {
			yearList.add(i + "年");
		}
		yearWheel.setItems(yearList);
		// Maps the stored year to its wheel index. For example, a birth year 30 years before the
		// current year gives index 70.
		yearWheel.setInitPosition(this.year - (currentYear - 100));
		yearWheel.setTextSize(17);
	}

    private void initViews() {
        yearWheel = (WheelView) findViewById(MResource.getIdByName(this, "id", "year"));
        monthWheel = (WheelView) findViewById(MResource.getIdByName(this, "id", "month"));
        dayWheel = (WheelView) findViewById(MResource.getIdByName(this, "id", "date"));
        backBtn = (RelativeLayout) findViewById(MResource.getIdByName(this, "id", "titlebar_back_btn"));
        ageView = (TextView) findViewById(MResource.getIdByName(this, "id", "userinfo_age"));
        titleTv = (TextView) findViewById(MResource.getIdByName(this, "id", "title_name_tv"));
        titleTv.setText("年龄");
        ageView.setText(getAgeText() + "岁");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	finishWithResult();
            }
        });
        yearWheel.setListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(int index) {
            	// Reverses the mapping used in updateYearWheel: index 0 is the current year minus
            	// 100, and index 100 is the current year.
            	MDKEditGuestUserAgeActivity.this.year = calendar.get(Calendar.YEAR) - 100 + index;
				MoMoLog.i("===== 修改的年 " + year + "index === "+ index);
				// The day list is rebuilt after a year change, because February's length depends
				// on the year.
				updateDayWheel();
				ageView.setText(getAgeText() + "岁");
            }
        });

        monthWheel.setListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(int index) {
				MDKEditGuestUserAgeActivity.this.month = index + 1;
				MoMoLog.i("===== 修改的月 " + month + "index === "+ index);
				updateDayWheel();
				ageView.setText(getAgeText() + "岁");
			}
        });

        dayWheel.setListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(int index) {
				MDKEditGuestUserAgeActivity.this.day = index + 1;
				MoMoLog.i("===== 修改的日 " + day);
				ageView.setText(getAgeText() + "岁");
			}
        });
    }

    private void finishWithResult() {
    	Intent intent = new Intent();
    	// The date is written without zero padding, so month 3 and day 7 end in "-3-7".
    	intent.putExtra("update_age_key", this.year + "-" + this.month + "-" + this.day);
    	intent.putExtra("age_text", getAgeText());
    	setResult(RESULT_OK, intent);
    	finish();
    }
    
    private String getAgeText() {
    	String ageText;
		// Falls back to "18" when SDKKit returns an empty age for the built date string.
		ageText = SDKKit.birthDayToAge(this.year + "-" + this.month + "-" + this.day);
		if(StringUtils.isEmpty(ageText)){
			MoMoLog.i("获取年龄为空返回默认值");
			ageText = "18";
		}
		
		return ageText;
    }
    
    // 监听Android系统的返回键，返回时提交修改结果
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) {
		boolean handled=false;
		// The back key is consumed here so the result is set before finishing; other keys get the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult();
			handled=true;
		} else {
			handled=super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
     *  获取当前月分的天数
     * @param year 当前年
     * @param month 当前月
     */
    private  int getDaysInMonth(int year,int month) {
        // Years divisible by 4 count as leap years here. Months 1, 3, 5, 7, 8, 10 and 12 get 31
        // days, month 2 gets 28 or 29, and the rest get 30.
        int day = 30;
        boolean isLeapYear = false;
        switch (year % 4) {
            case 0:
                isLeapYear = true;
                break;
            default:
                isLeapYear = false;
                break;
        }
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                day = 31;
                break;
            case 2:
                day = isLeapYear ? 29 : 28;
                break;
            default:
                day = 30;
                break;
        }
        return day;
    }
}
