package com.drateto.securities.vote.util;

public class VoteInfo {
}
