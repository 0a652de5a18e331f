/*
 * Static helpers that convert date strings between "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy HH:mm:ss"
 * and related patterns, do day arithmetic, and build Portuguese relative-time labels. Many methods
 * first replace "T" with a space, so ISO-style timestamps parse like space-separated ones. Parse
 * failures are printed and swallowed: the converters return "", and the add-day helpers fall back
 * to the current time. Each call builds its own SimpleDateFormat, so no formatter is shared
 * between threads.
 */
package com.seldevik.jhix.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DateUtil {

    /**
     * Sentinel for "no date"; isDateTimeInicialNull recognises it by its first ten characters.
     */
    public static String DateTimeInicialNull(){
        return "0001-01-01 00:00:00";
    }

    /**
     * Needs at least ten characters; a shorter string throws StringIndexOutOfBoundsException.
     */
    public static boolean isDateTimeInicialNull(String date){
        return date.substring(0,10).equals("0001-01-01");
    }

    public static String clearT(String date){
        return date.replace("T", " ");
    }

    /**
     * Turns server-style "yyyy-MM-dd HH:mm:ss" (with T or space) into "dd/MM/yyyy HH:mm:ss"; a
     * date without a time part fails to parse and yields "".
     */
    public static String DatetimeToDateStr(String date)
    {

        date = date.replace("T", " ");
        SimpleDateFormat formatador = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formatador2 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

        String dateOut="";
        try {
            Date data = formatador.parse(date);
            dateOut= formatador2.format(data);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return dateOut;
    }

    /**
     * Input and output patterns match, so the only net effects are turning T into a space and
     * returning "" for unparsable text.
     */
    public static String DatetimeServerToDateStr(String date)
    {
        date = date.replace("T", " ");
        SimpleDateFormat formatador = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formatador2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String dateOut="";
        try {
            Date data = formatador.parse(date);
            dateOut= formatador2.format(data);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return dateOut;
    }


    /**
     * Reverse of DatetimeToDateStr: display format in, server format out.
     */
    public static String DatetimeToDateStrSQLSERVER(String date)
    {
        date = date.replace("T", " ");
        SimpleDateFormat formatador = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        SimpleDateFormat formatador2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String dateOut="";
        try {
            Date data = formatador.parse(date);
            dateOut= formatador2.format(data);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return dateOut;
    }

    public static String getStrDateOnly(String date)
    {
        return date.substring(0,10);
    }

    public static String getStrCurrentYear(){
        return getStrSysDate().substring(0,4);
    }
    public static String getStrCurrentMonth(){
        SimpleDateFormat formatador = new SimpleDateFormat("MM");
        return formatador.format(new Date());
    }


    public static String getStrSysDate()
    {
        SimpleDateFormat formatador = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatador.format(Calendar.getInstance().getTime());
    }

    /**
     * DateFormat.parse ignores trailing text, so a full timestamp works here too; on failure the
     * calendar keeps the current time and the result is today plus days.
     */
    public static String getStrSysDateAddDay(String date, int days)
    {
        SimpleDateFormat formatador = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        try
        {
            Date data = formatador.parse(date);
            c.setTime(data);
        }
        catch (ParseException ex)
        {
            ex.printStackTrace();
        }

        c.add(Calendar.DATE, days);
        formatador = new SimpleDateFormat("yyyy-MM-dd");
        date = formatador.format(c.getTime());
        return date;
    }

    /**
     * Truncates the millisecond difference to whole days and is negative when DataFinal is
     * earlier; across a daylight-saving change, two days apart can be 47 hours and give 1.
     */
    public static int DayBetween(String DataInicial, String DataFinal)
    {
        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd");

        Date firstDate = null;
        Date secondDate = null;
        try
        {
            firstDate = formato.parse(DataInicial.substring(0,10));
            secondDate = formato.parse(DataFinal.substring(0,10));
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        long diff = secondDate.getTime()  - firstDate.getTime();

        return (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
    }


    /**
     * Both dates are cut to midnight of their day and handed to daysBetween, which counts calendar
     * steps, so daylight-saving shifts do not change the result.
     */
    public static long calculateDays(String dateEarly, String dateLater)
    {
        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd");
        Date WverFirstDate = null;
        Date WverSecondDate = null;
        try
        {
            WverFirstDate = formato.parse(dateEarly.substring(0,10));
            WverSecondDate = formato.parse(dateLater.substring(0,10));

        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(WverFirstDate);

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(WverSecondDate);

        return daysBetween(startCalendar,endCalendar);
    }
    /**
     * Steps one day at a time while the moving date is still before the end, so partial days count
     * whole: start at 10:00 and end two days later at 09:00 gives 2. The result is 0 when the end
     * is not after the start, and the loop runs once per day in the range.
     */
    public static long daysBetween(Calendar startCalendar, Calendar endCalendar) {
        Calendar date = (Calendar) startCalendar.clone();
        long daysBetween = 0;
        while (date.before(endCalendar)) {
            date.add(Calendar.DAY_OF_MONTH, 1);
            daysBetween++;
        }
        return daysBetween;
    }

    public static Double getPercentBetweenDates(String d1, String d2)
    {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date1;
        Date date2;

        try {
            date1 = dateFormat.parse(d1);
            date2 = dateFormat.parse(d2);

            double starting = Utility.round(date1.getTime());

            double timeDifferenceMilliseconds = Utility.round(date2.getTime()) - starting;

            // The /100 and *100 cancel, so this is the difference divided by date1's epoch
            // milliseconds; 0.00 is returned on any failure.
            return Utility.round(timeDifferenceMilliseconds / 100 * 100 / starting);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0.00;
    }

    /**
     * Builds a label from the d2 minus d1 difference; unparsable input returns "".
     */
    public static String TimeBetween(String d1, String d2){

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date date1;
        Date date2;

        try {
            d1 = d1.replace("T", " ");
            d2 = d2.replace("T", " ");
            date1 = dateFormat.parse(d1);
            date2 = dateFormat.parse(d2);


        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }

        Integer hours = 0;
        try
        {
            long diff = date2.getTime() - date1.getTime();
            hours = (int) TimeUnit.MILLISECONDS.toHours(diff);
            // Under 24 hours: whole hours with " h.", or "quase agora" when under one hour or when
            // d2 is before d1.
            if (hours<24){
                if(hours>0){
                    return  hours + " h.";
                }else {
                    return "quase agora";
                }

            }
            Integer days = (int) TimeUnit.MILLISECONDS.toDays(diff);
            // Here days is at least 1; exactly 1 uses the singular "dia", e.g. 50 hours gives "2
            // dias".
            if (days<7){
                if (days>1){
                    return days + " dias";
                }else{
                    return days + " dia";
                }
            }
            if (days<31){
                // Integer division, so 7 to 13 days give "1 semana" and 28 to 30 days give "4
                // semanas".
                Integer weeks = days /7;
                if (weeks>1){
                    return weeks + " semanas";
                }else{
                    return weeks + " semana";
                }
            }
            if (days<365){

                // Months are counted as 30 days: 31 days gives "1 mês" and 364 gives "12 meses".
                Integer months = days  /30;
                if (months>1){
                    return months + " meses";
                }else{
                    return months + " mês";
                }
            }
            Integer years = days  /365;
            if (years>1){
                return years + " anos";
            }else{
                return years + " ano";
            }

        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Moving to the next month, setting day 1 and stepping back one day lands on the last day of
     * the original month, whatever its length.
     */
    public static String getLastDateDayOfMonth(Date date)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.MONTH, 1);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.DATE, -1);
        Date dt =  c.getTime();
        SimpleDateFormat formatador = new SimpleDateFormat("yyyy-MM-dd");
        return formatador.format(dt);
    }

    //false se forem as mesmas datas
    public static boolean isDate1GreaterThenDate2(String data1, String data2) {
        try {
            SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
            Date data1F = formato.parse(data1.substring(0,10));
            Date data2F = formato.parse(data2.substring(0,10));
            int data1Val = data1F.compareTo(data2F);
            if (data1Val > 0) {
                return true;
            }
        } catch (ParseException e) {
           return false;
        }

        return false;
    }

    //true se data1 for posterior a data2
    public static boolean isDate1GreaterThenDate2(String data1, String data2, String formato) {

        try {
            SimpleDateFormat format = new SimpleDateFormat(formato);
            // Only ten characters are parsed, so formato must describe a ten-character date; a
            // pattern with time fields fails and returns false.
            Date data1F = format.parse(data1.substring(0,10));
            Date data2F = format.parse(data2.substring(0,10));
            if (data1F.after(data2F)) {
                return true;
            }
        } catch (ParseException e) {
            return false;
        }
        return false;
    }


    /**
     * Reads "yyyy-MM-dd" but writes "MM-dd-yyyy", unlike getStrSysDateAddDay; on a parse failure
     * the result is the current date plus days.
     */
    public static String addDays(String date, int days)
    {
        SimpleDateFormat formatador = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        try
        {
            Date data = formatador.parse(date);
            c.setTime(data);
        }
        catch (ParseException ex)
        {
            ex.printStackTrace();
        }

        c.add(Calendar.DATE, days);
        formatador = new SimpleDateFormat("MM-dd-yyyy");
        date = formatador.format(c.getTime());
        return date;
    }

    /**
     * Needs the full "yyyy-MM-dd HH:mm:ss" input; otherwise the current time plus days is
     * returned.
     */
    public static String addDaysSys(String date, int days)
    {
        SimpleDateFormat formatador = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar c = Calendar.getInstance();
        try
        {
            Date data = formatador.parse(date);
            c.setTime(data);
        }
        catch (ParseException ex)
        {
            ex.printStackTrace();
        }

        c.add(Calendar.DATE, days);
        formatador = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        date = formatador.format(c.getTime());
        return date;
    }




}
