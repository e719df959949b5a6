package android.support.wearable.watchface.decomposition;

import android.graphics.PointF;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * A component for displaying a number which is incremented by time.
 */
public class NumberComponent extends BaseDrawnComponent implements Parcelable {
    private static final String FIELD_MS_PER_INCREMENT = "ms_per_increment";
    private static final String FIELD_LOWEST_VALUE = "lowest_value";
    private static final String FIELD_HIGHEST_VALUE = "highest_value";
    private static final String FIELD_TIME_OFFSET_MS = "time_offset_ms";
    private static final String FIELD_MIN_DIGITS_SHOWN = "leading_zeroes";
    private static final String FIELD_FONT_COMPONENT_ID = "font_component_id";
    private static final String FIELD_POSITION = "position";

    private NumberComponent(Bundle fields) {
        super(fields);
    }

    private NumberComponent(Parcel in) {
        super(in.readBundle());
        // The bundle comes back from the parcel without a class loader; setting this class's
        // loader lets the stored PointF position be unparcelled when getPosition reads it.
        fields.setClassLoader(this.getClass().getClassLoader());
    }

    public static final Creator<NumberComponent> CREATOR = new Creator<NumberComponent>() {

        @Override
        public NumberComponent createFromParcel(Parcel source) {
            return new NumberComponent(source);
        }

        @Override
        public NumberComponent[] newArray(int size) {
            return new NumberComponent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All state lives in the bundle, so this must stay in step with the Parcel constructor,
        // which reads exactly one bundle back.
        dest.writeBundle(fields);
    }

    /**
     * Gets the number of milliseconds needed for the counter to increase by 1.
     * e.g. For counting MINUTES in a clock, this will be equal to {@link TimeUnit#MILLISECONDS}
     * in {@link TimeUnit#MINUTES}.
     */
    public long getMsPerIncrement() {
        return fields.getLong(FIELD_MS_PER_INCREMENT);
    }

    /**
     * Returns the lowest value of the counter.
     * e.g. For counting MINUTES in a clock, this will be `0`.
     */
    public long getLowestValue() {
        return fields.getLong(FIELD_LOWEST_VALUE);
    }

    /**
     * Returns the highest value of the counter.
     * e.g. For counting MINUTES in a clock, this will be `59`.
     */
    public long getHighestValue() {
        return fields.getLong(FIELD_HIGHEST_VALUE);
    }

    /**
     * Returns the offset that should be applied to system time.
     * e.g. For a 12-hour clock, the result of System.currentTimeMillis() needs to be offset
     * by -1 hour (because typically `1` is the lowest value not `0`).
     */
    public long getTimeOffsetMs() {
        return fields.getLong(FIELD_TIME_OFFSET_MS);
    }

    /**
     * Gets the minimum number of digits displayed, with leading zeroes if necessary.
     */
    public int getMinDigitsShown() {
        return fields.getInt(FIELD_MIN_DIGITS_SHOWN);
    }

    /**
     * Gets the ID of a {@code FontComponent} that contains an image of digits.
     */
    public int getFontComponentId() {
        return fields.getInt(FIELD_FONT_COMPONENT_ID);
    }

    /**
     * Gets the position where the number will be drawn.
     */
    public PointF getPosition() {
        PointF parcelable = fields.getParcelable(FIELD_POSITION);
        // Returns a new PointF so a caller changing the result does not alter the stored position;
        // null when no position was set.
        return parcelable == null ? null : new PointF(parcelable.x, parcelable.y);
    }

    /**
     * Returns a string representation which should be displayed when the component is
     * rendered at the given time (as returned by {@link System#currentTimeMillis()}.
     * @param timeMs Current system time in millis.
     * @return Text that should be displayed.
     */
    public String getDisplayStringForTime(long timeMs) {
        // Turns UTC millis into local wall-clock millis using the zone offset at that instant, so
        // counter boundaries fall on local seconds, hours and days. In a UTC+2 zone this adds
        // 7,200,000 ms.
        timeMs += TimeZone.getDefault().getOffset(timeMs);
        long shiftedTime = timeMs + getTimeOffsetMs();
        // Whole increments elapsed; a zero ms-per-increment makes this long division throw
        // ArithmeticException.
        long rawValue = (shiftedTime / getMsPerIncrement());

        // Apply base adjustment.
        long lowestValue = getLowestValue();
        // Wraps into highest - lowest + 1 values starting at lowest. For HOURS_12 at local 13:30
        // the shifted time is 12:30, hours since epoch mod 12 is 0, plus 1 shows "1"; at 00:30 it
        // is 11 + 1, so "12".
        long value = rawValue % (getHighestValue() - lowestValue + 1) + lowestValue;

        int minDigits = getMinDigitsShown();
        // Locale.US keeps the digits ASCII whatever the device locale. With 2 minimum digits, 7
        // becomes "07"; a count of zero or below means no padding.
        return minDigits > 0 ?
                String.format(Locale.US, "%0" + minDigits + "d", value) :
                Long.toString(value);
    }

    /**
     * A builder for a {@code NumberComponent}
     * @see #getDisplayStringForTime(long)
     */
    public static class Builder extends BaseDrawnComponent.BaseDrawnBuilder<Builder,
            NumberComponent> {

        // Number of digits in the font, used to derive the default minimum digits shown.
        private int digitCount = 10;

        public static final int SECONDS = 1;
        public static final int MINUTES = 2;
        public static final int HOURS_12 = 3;
        public static final int HOURS_24 = 4;
        public static final int DAY_OF_WEEK = 5;
        public static final int DAY_OF_MONTH = 6;
        public static final int MONTH_ZERO_INDEX = 7;
        public static final int MONTH_NUMERICAL = 8;

        /**
         * currentTimeMs is read only by the DAY_OF_MONTH and month presets, which fix their month
         * length and offsets at that instant. An unknown preset throws IllegalArgumentException.
         */
        Builder(int preset, long currentTimeMs) {
            this();
            switch(preset) {
                case SECONDS:
                    setMsPerIncrement(TimeUnit.SECONDS.toMillis(1));
                    setLowestValue(0);
                    setHighestValue(59);
                    break;

                case MINUTES:
                    setMsPerIncrement(TimeUnit.MINUTES.toMillis(1));
                    setLowestValue(0);
                    setHighestValue(59);
                    break;

                case HOURS_12:
                    setMsPerIncrement(TimeUnit.HOURS.toMillis(1));
                    setLowestValue(1);
                    setHighestValue(12);
                    // Shifting back an hour maps local hours 0 and 12 to 12 and hour 1 to 1,
                    // giving 1..12 instead of 0..11.
                    setTimeOffsetMs(-TimeUnit.HOURS.toMillis(1));
                    // Without this, validate would default to floor(log10(12)) + 1 = 2 digits and
                    // show "01".
                    setMinDigitsShown(1);
                    break;

                case HOURS_24:
                    setMsPerIncrement(TimeUnit.HOURS.toMillis(1));
                    setLowestValue(0);
                    setHighestValue(23);
                    break;

                case DAY_OF_WEEK:
                    setMsPerIncrement(TimeUnit.DAYS.toMillis(1));
                    setLowestValue(0);
                    setHighestValue(6);

                    // Time zero (1970-1-1) is a Thursday; shifting by -4 days makes 0 a Monday.
                    setTimeOffsetMs(TimeUnit.DAYS.toMillis(-4));
                    break;

                case DAY_OF_MONTH:
                    GregorianCalendar calendar = new GregorianCalendar();
                    calendar.setTimeInMillis(currentTimeMs);
                    // Length of the month at currentTimeMs in the default zone, e.g. 29 for a
                    // leap-year February; it becomes the highest value.
                    int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

                    setMsPerIncrement(TimeUnit.DAYS.toMillis(1));
                    setLowestValue(1);
                    setHighestValue(daysInMonth);
                    // Likewise stops validate from padding days below 10 to two digits.
                    setMinDigitsShown(1);

                    // Because the default time offset is to Jan 1st 1970, we must calculate an
                    // offset to compensate for the day of the month.
                    long currentDayOfMonth = (calendar.getTimeInMillis()
                            + TimeZone.getDefault().getOffset(calendar.getTimeInMillis()))
                            / TimeUnit.DAYS.toMillis(1) % daysInMonth + 1;
                    // Unshifted, the counter would show currentDayOfMonth; shifting by the
                    // difference makes it show the calendar's day at currentTimeMs. If it would
                    // show 10 on the 25th, the offset is +15 days.
                    setTimeOffsetMs(TimeUnit.DAYS.toMillis(calendar.get(Calendar.DAY_OF_MONTH)
                            - currentDayOfMonth));
                    break;

                case MONTH_ZERO_INDEX:
                    calendar = new GregorianCalendar();
                    calendar.setTimeInMillis(currentTimeMs);
                    // A month is treated as a fixed span equal to the month containing
                    // currentTimeMs, e.g. 31 days = 2,678,400,000 ms.
                    setMsPerIncrement(TimeUnit.DAYS.toMillis(
                            calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
                    setLowestValue(0);
                    setHighestValue(11);
                    setMinDigitsShown(1);
                    setTimeOffsetMs(calculateMonthTimeOffset(calendar));
                    break;

                case MONTH_NUMERICAL:
                    calendar = new GregorianCalendar();
                    calendar.setTimeInMillis(currentTimeMs);
                    setMsPerIncrement(TimeUnit.DAYS.toMillis(
                            calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
                    setLowestValue(1);
                    setHighestValue(12);
                    setMinDigitsShown(1);
                    setTimeOffsetMs(calculateMonthTimeOffset(calendar));
                    break;

                default:
                    throw new IllegalArgumentException("preset type not recognised");
            }
        }

        /**
         * Offset that makes the month counter show cal's month at cal's time: a day correction as
         * in DAY_OF_MONTH plus whole fixed-length months. Calendar.MONTH is zero-based, so
         * MONTH_NUMERICAL's lowest value of 1 yields 1..12.
         */
        private long calculateMonthTimeOffset(Calendar cal) {
            long timeMs = cal.getTimeInMillis() + TimeZone.getDefault().getOffset(
                    cal.getTimeInMillis());
            int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
            long msPerMonth = TimeUnit.DAYS.toMillis(daysInMonth);
            long currentDayOfMonth = (timeMs)
                    / TimeUnit.DAYS.toMillis(1) % daysInMonth + 1;
            long dayOffset = TimeUnit.DAYS.toMillis(
                    cal.get(Calendar.DAY_OF_MONTH) - currentDayOfMonth);
            // Month index the counter would show without the month correction.
            long currentMonth = (timeMs / msPerMonth) % 12;
            long monthOffset = msPerMonth * (cal.get(Calendar.MONTH) - currentMonth);
            return dayOffset + monthOffset;
        }

        /**
         * Without a preset every field is set by hand; build() hands the bundle to this factory.
         */
        public Builder() {
            super(new ComponentFactory<NumberComponent>() {
                @Override
                public NumberComponent buildComponent(Bundle fields) {
                    return new NumberComponent(fields);
                }
            });
        }

        /**
         * Uses the current system time for the presets that depend on the date.
         */
        public Builder(int preset) {
            this(preset, System.currentTimeMillis());
        }

        /**
         * Sets the number of milliseconds needed for the counter to increase by 1.
         * e.g. For counting MINUTES in a clock, this will be equal 1 minute in milliseconds.
         * This must be set before calling {@link #build()}.
         */
        public Builder setMsPerIncrement(long msPerIncrement) {
            // validate() rejects a builder where this was never set; zero passes validation but
            // makes getDisplayStringForTime throw.
            fields.putLong(FIELD_MS_PER_INCREMENT, msPerIncrement);
            return this;
        }

        /**
         * Sets the lowest value of the counter.
         * e.g. For counting MINUTES in a clock, this will be `0`.
         */
        public Builder setLowestValue(long lowestValue) {
            fields.putLong(FIELD_LOWEST_VALUE, lowestValue);
            return this;
        }

        /**
         * Sets the highest value of the counter.
         * e.g. For counting MINUTES in a clock, this will be 59.
         * This must be set before calling {@link #build()}.
         */
        public Builder setHighestValue(long highestValue) {
            fields.putLong(FIELD_HIGHEST_VALUE, highestValue);
            return this;
        }

        /**
         * Sets the offset that should be applied to system time.
         * This defaults to {@code 0}.
         * e.g. For a 12-hour clock, the result of System.currentTimeMillis() needs to be offset
         * by -1 hour (because typically `1` is the lowest value not `0`).
         */
        public Builder setTimeOffsetMs(long offset) {
            fields.putLong(FIELD_TIME_OFFSET_MS, offset);
            return this;
        }

        /**
         * Sets the minimum number of digits that will be displayed. If the number won't fill this,
         * it will be zero padded.
         * This defaults to the number required to display the highest value
         */
        public Builder setMinDigitsShown(int minDigitsShown) {
            fields.putInt(FIELD_MIN_DIGITS_SHOWN, minDigitsShown);
            return this;
        }

        /**
         * Sets the ID of a {@code FontComponent} that contains an image of digits.
         * This can be set instead of calling {@link #setFontComponent(FontComponent)}.
         */
        public Builder setFontComponentId(int fontComponentId) {
            fields.putInt(FIELD_FONT_COMPONENT_ID, fontComponentId);
            return this;
        }

        /**
         * Sets the {@code FontComponent} that contains an image of digits.
         */
        public Builder setFontComponent(FontComponent fontComponent) {
            fields.putInt(FIELD_FONT_COMPONENT_ID, fontComponent.getComponentId());
            // digitCount is only the log base for the default minimum digits in validate();
            // setFontComponentId alone leaves it at 10.
            digitCount = fontComponent.getDigitCount();
            return this;
        }

        /**
         * Sets the position of the number.
         */
        public Builder setPosition(PointF position) {
            fields.putParcelable(FIELD_POSITION, position);
            return this;
        }

        @Override
        Builder getThis() {
            return this;
        }

        @Override
        protected void validate() {
            // Base checks run before this class's own.
            super.validate();
            if (!fields.containsKey(FIELD_MS_PER_INCREMENT)) {
                throw new IllegalStateException("Ms per increment must be specified");
            }
            if (!fields.containsKey(FIELD_HIGHEST_VALUE)) {
                throw new IllegalStateException("Highest value must be specified");
            }
            if (!fields.containsKey(FIELD_MIN_DIGITS_SHOWN)) {
                // Default is floor(log_digitCount(highest)) + 1, the digit count of the highest
                // value: 59 in base 10 gives 1.77, so 2 digits. A highest value of 0 gives a
                // negative count, which means no padding.
                setMinDigitsShown((int)(Math.log(fields.getLong(FIELD_HIGHEST_VALUE))
                        / Math.log(digitCount)) + 1);
            }
        }
    }
}
