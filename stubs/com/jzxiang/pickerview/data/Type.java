/* Stand-in for jzxiang TimePickerDialog: which parts of a time the picker asks for. */
package com.jzxiang.pickerview.data;

public enum Type {
    YEAR_MONTH_DAY,
    HOURS_MINS,
    YEAR
}
