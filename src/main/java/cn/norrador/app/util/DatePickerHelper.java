package cn.norrador.app.util;

import android.app.DatePickerDialog;
import android.content.Context;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Shows a date picker for an H5 page. The page's options may hold "date" ("yyyy-MM-dd"), the date
 * shown first (today otherwise); the chosen date is handed on in the same form.
 */
public class DatePickerHelper {

    public interface OnDateSelectedListener {
        void onDateSelected(String date);
    }

    private final Context context;
    private final Calendar calendar = Calendar.getInstance();
    private OnDateSelectedListener listener;

    public DatePickerHelper(Context context, JSONObject param) {
        this.context = context;
        String date = param.optString("date");
        if (!date.isEmpty()) {
            try {
                calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public void show() {
        new DatePickerDialog(context, (view, year, month, day) -> {
            if (listener != null) {
                listener.onDateSelected(String.format(Locale.CHINA, "%04d-%02d-%02d", year, month + 1, day));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
