package com.drateto.securities.vote.object;

public class TDCCMattersItem {
}
