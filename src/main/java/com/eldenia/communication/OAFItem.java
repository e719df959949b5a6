/*
 * Parses one option line into a title and four integers (current, purchased, leased, date). It
 * then answers whether the option is obsolete, whether it can expire, and how many days remain
 * until its date.
 */
package com.eldenia.communication;

import java.util.Calendar;
import java.util.Date;

public class OAFItem implements Cloneable {
    public String title;
    public int cur;
    public int purchased;
    public int leased;
    public int date;
    public String description;

    public OAFItem()
    {
        title = "";
        description = "";
    }

    /**
     * Turns "={", "}" and "=" into commas and strips the option prefix, then takes the title from
     * part 0 and numbers from parts 2, 4, 6 and 8. For "/par/opts/ABC={a=1,b=2,c=3,d=4}" this
     * gives ABC, 1, 2, 3 and 4. With fewer than nine parts the defaults stay, and an unparsable
     * number becomes 0.
     */
    public OAFItem(String line)
    {
        this();
        if(line == null)
            return;
        line = line.replace("={", ",");
        line = line.replace("}", ",");
        line = line.replace("=", ",");
        line = line.replace("/par/opts,", "");
        line = line.replace("/par/opts/", "");
        String [] pairs = line.split("\\,");

        if(pairs.length >= 9)
        {
            title = pairs[0];
            try {
                cur=Integer.parseInt(pairs[2]);
            } catch (NumberFormatException e) {
                cur = 0;
            }
            try {
                purchased=Integer.parseInt(pairs[4]);
            } catch (NumberFormatException e) {
                purchased = 0;
            }
            try {
                leased=Integer.parseInt(pairs[6]);
            } catch (NumberFormatException e) {
                leased = 0;
            }
            try {
                date=Integer.parseInt(pairs[8]);
            } catch (NumberFormatException e) {
                date = 0;
            }
        }
    }

    public boolean isObsolete()
    {
        return cur == -1;
    }

    public boolean canExpire()
    {
        return date > 0;
    }

    /**
     * Reads date as DDMMYY with the year offset from 2000, and treats month 0 as January. Calendar
     * keeps the current time of day, and the cast truncates toward zero, so a negative result
     * means the date has passed.
     */
    public int daysTillExperation()
    {
        int year = date % 100 + 2000;
        int month = date / 100 % 100;
        int day = date / 10000 % 100;

        long l1 = new Date().getTime();
        Calendar c = Calendar.getInstance();
        c.set(year, month>0 ? month-1 : 0, day);
        long l2 = c.getTime().getTime();
        return (int)((l2 - l1)/1000L/86400.0f);
    }

    @Override
    public OAFItem clone() {
        // Copies the title and the four numbers; description keeps the constructor's empty string,
        // and a null title would throw NullPointerException.
        OAFItem oaf = new OAFItem();

        oaf.title = new String(title);
        oaf.cur = cur;
        oaf.purchased = purchased;
        oaf.leased = leased;
        oaf.date = date;
        return oaf;
    }
}
