package com.drateto.securities.vote.responsedata;

public class TDCC000Data {
}
