/*
 * Specializes DrawLevels for the watch: all four parent constructors are kept as they are, and
 * only the arguments that reach the parent's initLevels are changed.
 */
package com.eldenia.javadtools.watch;

import android.content.Context;
import android.util.AttributeSet;

import com.eldenia.levels.DrawLevels;

public class DrawLevelsWatch extends DrawLevels
{
    //--------------------------------------------------------------------------------------------------
    public DrawLevelsWatch(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    //--------------------------------------------------------------------------------------------------
    public DrawLevelsWatch(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    //--------------------------------------------------------------------------------------------------
    public DrawLevelsWatch(Context context)
    {
        super(context);
    }

    //--------------------------------------------------------------------------------------------------
    public DrawLevelsWatch(Context context, int num_lines, ReceiverType rcvrType, boolean invert_colors)
    {
        // Arguments reach the parent unchanged here; only the overridden initLevels rewrites them,
        // so num_lines 3 with invert_colors false arrives in the parent as 6 and true, and the
        // caller's invert_colors value is ignored.
        super(context, num_lines, rcvrType, invert_colors);
    }
    
    //--------------------------------------------------------------------------------------------------
    @Override
    public void initLevels(Context context, int num_lines, ReceiverType rcvrType, boolean invert_colors)
    {
        // Always doubles the line count and forces the last flag on
        super.initLevels(context, num_lines*2, rcvrType, true);
    }
}
