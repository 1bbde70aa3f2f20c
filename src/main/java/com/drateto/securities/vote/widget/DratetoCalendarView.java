package com.drateto.securities.vote.widget;

public class DratetoCalendarView {
}
