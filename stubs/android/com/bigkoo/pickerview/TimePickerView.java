// Stand-in for the bigkoo PickerView library (not served by any registry): a date/time dialog with a NumberPicker wheel for each field.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends Dialog {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final Builder builder;
    private final NumberPicker[] pickers = new NumberPicker[FIELDS.length];
    private Calendar chosen;

    private TimePickerView(final Builder builder) {
        super(builder.context);
        this.builder = builder;
        Context context = builder.context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        TextView cancel = button("取消");
        final TextView confirm = button("确定");
        bar.addView(cancel);
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(confirm);
        root.addView(bar);
        LinearLayout wheels = new LinearLayout(context);
        for (int i = 0; i < FIELDS.length; i++) {
            if (builder.type[i]) {
                NumberPicker picker = new NumberPicker(context);
                picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        update(false);
                    }
                });
                pickers[i] = picker;
                wheels.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        root.addView(wheels);
        setContentView(root);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        chosen = (Calendar) (builder.date != null ? builder.date : Calendar.getInstance()).clone();
        update(true);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                update(false);
                dismiss();
                builder.listener.onTimeSelect(chosen.getTime(), v);
            }
        });
    }

    /**
     * Builds the chosen date from the wheels (or, the first time, from setDate), field by field from
     * the year down, keeping each within the range: a field is bounded by the range's start or end
     * only while the fields above it equal theirs. Fields without a wheel keep setDate's value.
     * Each wheel shows its range as texts with the label (months 0-11 as 1-12), set again with the
     * range: the platform's NumberPicker leaves a formatter off the selected row until touched.
     */
    private void update(boolean fromDate) {
        Calendar c = Calendar.getInstance();
        c.clear();
        boolean atStart = builder.start != null, atEnd = builder.end != null;
        for (int i = 0; i < FIELDS.length; i++) {
            int field = FIELDS[i];
            int lo = i == 0 ? 1900 : c.getActualMinimum(field);
            int hi = i == 0 ? 2100 : c.getActualMaximum(field);
            if (atStart) {
                lo = i == 0 ? builder.start.get(field) : Math.max(lo, builder.start.get(field));
            }
            if (atEnd) {
                hi = i == 0 ? builder.end.get(field) : Math.min(hi, builder.end.get(field));
            }
            NumberPicker picker = pickers[i];
            int want = picker == null || fromDate ? chosen.get(field) : picker.getValue();
            int value = Math.max(lo, Math.min(hi, want));
            c.set(field, value);
            atStart = atStart && value == builder.start.get(field);
            atEnd = atEnd && value == builder.end.get(field);
            if (picker != null) {
                picker.setDisplayedValues(null);
                if (lo > picker.getMaxValue()) {
                    picker.setMaxValue(hi);
                    picker.setMinValue(lo);
                } else {
                    picker.setMinValue(lo);
                    picker.setMaxValue(hi);
                }
                String[] texts = new String[hi - lo + 1];
                for (int v = lo; v <= hi; v++) {
                    texts[v - lo] = (field == Calendar.MONTH ? v + 1 : v) + builder.labels[i];
                }
                picker.setDisplayedValues(texts);
                picker.setWrapSelectorWheel(false);
                picker.setValue(value);
            }
        }
        chosen = c;
    }

    private TextView button(String text) {
        TextView button = new TextView(getContext());
        int pad = (int) (12 * getContext().getResources().getDisplayMetrics().density);
        button.setPadding(pad * 2, pad, pad * 2, pad);
        button.setText(text);
        button.setTextSize(16);
        button.setTextColor(0xFF037BFF);
        return button;
    }

    public static class Builder {

        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean[] type = {true, true, true, true, true, true};
        private String[] labels = {"", "", "", "", "", ""};
        private Calendar date, start, end;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Which wheels show: year, month, day, hour, minute, second. */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        /** The text after each wheel's numbers. */
        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            labels = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        /** The date the wheels start at; null is now. */
        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar start, Calendar end) {
            this.start = start;
            this.end = end;
            return this;
        }

        // Styling of the original wheels, accepted and unused: the platform's NumberPicker draws these.
        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        public Builder setDividerColor(int color) {
            return this;
        }

        public Builder setTextColorCenter(int color) {
            return this;
        }

        public Builder setTextColorOut(int color) {
            return this;
        }

        public Builder setContentSize(int size) {
            return this;
        }

        public Builder setLineSpacingMultiplier(float multiplier) {
            return this;
        }

        public Builder setTextXOffset(int year, int month, int day, int hours, int mins, int seconds) {
            return this;
        }

        /** Only the dialog form exists here, so the picker is never put into a given ViewGroup. */
        public Builder setDecorView(ViewGroup decorView) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
