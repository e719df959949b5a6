/*
 * Keeps a running arithmetic mean of course values, folding each one in as
 * (base*(count-1)+next)/count, so 10 then 20 gives 15. After reset the count is zero, so the next
 * value replaces the old result.
 */
package com.eldenia.survey;

public class CourseAverager {
    public int _count;
    public boolean _isResultReady;
    public double _result;
    
    public CourseAverager()
    {
        reset();
    }
    
    public boolean average(double nextCourse)
    {
        _count++;
        _result=average(_result, _count, nextCourse);
        _isResultReady=true;
        return true;
    }
    
    public void reset()
    {
        _count=0;
        _isResultReady=false;
    }
    
    public double average(double base, int count, double nextCourse)
    {
        return (base*(count-1)+nextCourse)/count;
    }
    
    public double getResultCourse()
    {
        return _result;
    }
    
}
