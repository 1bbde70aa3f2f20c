package com.drateto.securities.vote.responsedata;

public class TDCC007Data {
}
