package com.drateto.securities.vote.responsedata;

public class TDCC005Data {
}
