package com.drateto.securities.vote.tel;

public class BaseRSTel {
}
