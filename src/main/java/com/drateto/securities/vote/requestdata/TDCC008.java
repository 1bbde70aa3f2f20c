package com.drateto.securities.vote.requestdata;

public class TDCC008 {
}
